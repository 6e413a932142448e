/*
 * Maps each port's flow data type to column set metadata for image-processing nodes: data stream
 * and image buffer types get metadata from the library, while other declared port types defer to
 * the parent descriptor.
 */
package org.gardavan.sengee.op.processing.img;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.op.processing.AbstractProcessingDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class AbstractImgProcessDescriptor extends AbstractProcessingDescriptor {
   public AbstractImgProcessDescriptor(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
         CompilationContext compilationContext) {
      super(flowNodeMetadata, parent, compilationContext);
   }

   public AbstractImgProcessDescriptor(String id, FlowNode parent, CompilationContext compilationContext) {
      super(id, parent, compilationContext);
   }

   @Override
   protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(FlowPort<PlRowSet> port) {
      // Prefix test, so any type beginning with "/dataStream" matches here, and it is checked
      // before the image buffer prefix.
      if (port.getFlowDataType().startsWith("/dataStream")) {
         return ColumnSetMetadataLibrary.createDataStreamMetadata();
      } else if(port.getFlowDataType().startsWith("/image/buf")){
         return ColumnSetMetadataLibrary.createImageMetadata("/image/buf");
      } else{
    	  // Port types matching neither prefix keep the parent descriptor's declared metadata.
    	  return super.getPortDeclaredColumnSetMetadata(port);
      }
   }

   protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> fPort) {
	   // Exact match, unlike the prefix test above; every other output type, non-image ones
	   // included, gets image buffer metadata.
	   if(fPort.getFlowDataType().equals("/dataStream") ){
		   return ColumnSetMetadataLibrary.createDataStreamMetadata();
	   }else{
		   return ColumnSetMetadataLibrary.createImageMetadata("/image/buf");
	   }
   }
   
}
