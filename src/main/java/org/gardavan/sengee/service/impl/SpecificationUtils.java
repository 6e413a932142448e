/*
 * Adds to a JPA predicate list at most one condition on the groupUri attribute, matching either
 * prefix patterns or exact values.
 */
package org.gardavan.sengee.service.impl;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class SpecificationUtils
{
    /**
     * With both lists empty, nothing is added, and both lists must be non-null. Each start URI is
     * used unchanged as a LIKE pattern, so any wildcard must already be in it, and prefix and
     * exact matches are ORed. Example: startUris ["/a/%"] and equalsUris ["/b"] add (groupUri LIKE
     * '/a/%' OR groupUri IN ('/b')).
     */
    public static void build(Root root, CriteriaBuilder builder, List<Predicate> predicates, List<String> startUris, List<String> equalsUris) {
        if (startUris.isEmpty() == false || equalsUris.isEmpty() == false) {
            if (startUris.isEmpty() == false) {
                List<Predicate> likePredicates = new LinkedList<>();
                for (final String startUri : startUris) {
                    likePredicates.add(builder.like(root.get("groupUri"), startUri));
                }
                Predicate or = builder.or(likePredicates.toArray(new Predicate[0]));
                List<Predicate> result = new LinkedList<>();
                result.add(or);
                if (equalsUris.isEmpty() == false) {
                    final CriteriaBuilder.In<Object> groupUri = builder.in(root.get("groupUri"));
                    for (String equalsUri : equalsUris) {
                        groupUri.value(equalsUri);
                    }
                    result.add(groupUri);
                    Predicate or1 = builder.or(result.toArray(new Predicate[0]));
                    predicates.add(or1);
                } else {
                    predicates.add(or);
                }
            } else {
                final CriteriaBuilder.In<Object> groupUri = builder.in(root.get("groupUri"));
                for (String equalsUri : equalsUris) {
                    groupUri.value(equalsUri);
                }
                predicates.add(groupUri);
            }
        }


    }


}
