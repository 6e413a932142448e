/*
 * Adds nothing to DtoParamsFragment except an explicit public no-argument constructor.
 */
package org.gardavan.sengee.dto;

public class DtoWorkNodeDescriptor extends DtoParamsFragment {

    public DtoWorkNodeDescriptor(){
    }
}
