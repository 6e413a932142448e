/*
 * Serializable holder for a graph type string, which is set once in the constructor and only read
 * back.
 */
package org.gardavan.sengee.aco;

import java.io.Serializable;

public class AcoGroupFilter implements Serializable {

    private String graphType;

    public AcoGroupFilter(String graphType) {
        this.graphType = graphType;
    }

    public String getGraphType() {
        return graphType;
    }
}
