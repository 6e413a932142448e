/*
 * Declares the ImageBinarize processing op to the sengee framework through its annotation, with
 * stream and image-buffer input and output ports and an empty general parameter group; all
 * construction is delegated to AbstractImgProcessDescriptor, and the two parameter hooks do
 * nothing.
 */
package org.gardavan.sengee.op.processing.img;

import org.gardavan.flowx.annotation.Port;
import org.gardavan.flowx.annotation.TagPair;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.opd.CompilationContext;

/**
 * Both input ports carry option = true, while the output ports do not.
 */
@OpDefiner(name = "ImageBinarize", type = "Processing", version = "1.0", portrait = "",
        computionFramework = "sengee",
        tags = @TagPair(name = "opCats", value = "transformer,img"),
        inputPorts = {
                @Port(name = "streamIn", flowDataType = "/dataStream", option = true),
                @Port(name = "imgIn", flowDataType = "/image/buf", option = true),},
        outputPorts = {
                @Port(name = "streamOut", flowDataType = "/dataStream"),
                @Port(name = "imgOut", flowDataType = "/image/buf")},
        parameters = "<parameters><parametergroup name=\"general\" c_Alias=\"一般\" c_Compox=\"sightx-tab\"></parametergroup></parameters>",
        compoxes = {})
public class ImageBinarizeDescriptor extends AbstractImgProcessDescriptor {
    public ImageBinarizeDescriptor(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
                                   CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    // Left empty because the declared general parameter group holds no parameters to read.
    @Override
    protected void readParameters() {

    }

    // With no parameters read, there is nothing to check here.
    @Override
    protected void validateParameters() {

    }
}
