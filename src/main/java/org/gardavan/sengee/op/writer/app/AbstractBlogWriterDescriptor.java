/*
 * Base for blog-writer operator descriptors: it holds image and content input ports for
 * subclasses, maps a port's flow data type to its declared column set, and always gives output
 * ports behavior metadata. Both port declarations and output compilation use the overridable
 * extended-column hook, and validateAuthSettings lets subclasses require an auth service.
 */
package org.gardavan.sengee.op.writer.app;

import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.flowx.node.InputPort;
import org.gardavan.footstone.auth.utils.AuthSettingsServiceParameter;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.SengeeOperatorConstants;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;

/**
 * 博客输出算子描述符抽象类
 *
 *
 */
public abstract class AbstractBlogWriterDescriptor extends
        AbstractOperatorDescriptor {

    /**
     * 图片输入端口
     */
    protected InputPort imagePort;

    /**
     * 正文输入端口
     */
    protected InputPort contentPort;

    /**
     * 构造方法
     *
     * @param flowNodeMetadata
     *            流程图元数据
     * @param parent
     *            流程图
     * @param compilationContext
     *            编译上下文
     */
    public AbstractBlogWriterDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    /**
     * 构造方法
     *
     * @param id
     *            标识
     * @param parent
     *            流程图
     * @param compilationContext
     *            编译上下文
     */
    public AbstractBlogWriterDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    /**
     * 获取端口声明的列集元数据
     *
     * @param flowPort
     *            流端口
     * @return 列集元数据
     */
    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // The port's flow data type is compared as an exact string, and the first matching branch
        // decides the metadata.
        if (flowPort.getFlowDataType().equals("/blog")) {
            return ColumnSetMetadataLibrary.createBlogMetadata();
        } else if (flowPort.getFlowDataType().equals("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        } else if (flowPort.getFlowDataType().equals("/behavior")) {
            // Behavior ports get the behavior column set plus whatever extra columns a subclass
            // supplies through getExtendedColumnMetadatas.
            return ColumnSetMetadataLibrary
                    .createBehaviorMetadata(getExtendedColumnMetadatas());
        }

        // Any flow data type other than the three listed falls back to the parent descriptor's
        // declaration.
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * 获取行为元数据的扩展列，默认无扩展列
     *
     * @return 扩展列元数据
     */
    protected List<ColumnMetadata> getExtendedColumnMetadatas() {
        // Subclasses override this to widen behavior metadata. Returning null is the default, and
        // it is passed unchanged to createBehaviorMetadata for both behavior input ports and
        // output ports.
        return null;
    }

    /**
     * 获取输出端口的输出数据的列集元数据
     *
     * @param flowPort
     *            流端口
     * @return 列集元数据
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        // The port argument is not consulted, so every output port gets the same behavior column
        // set as a "/behavior" input port.
        return ColumnSetMetadataLibrary
                .createBehaviorMetadata(getExtendedColumnMetadatas());

    }

    /**
     * 验证认证设置
     * 
     */
    protected void validateAuthSettings() {
        // The auth-service parameter is cast to GroupParameter before AuthSettingsServiceParameter
        // reads the service id from it.
        GroupParameter groupParameter = (GroupParameter) parameters
                .checkAndGetParameter(SengeeOperatorConstants.PARAM_AUTH_SERVICE);
        AuthSettingsServiceParameter authSettingsServiceParameter = new AuthSettingsServiceParameter(
                groupParameter);
        // An empty service id stops compilation with a localized message that carries this
        // operator's alias and the auth-service parameter name.
        if (authSettingsServiceParameter.getServiceId().isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000002.msg", alias,
                            SengeeOperatorConstants.PARAM_AUTH_SERVICE));
        }
    }
}
