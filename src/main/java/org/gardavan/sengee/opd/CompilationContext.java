package org.gardavan.sengee.opd;

import java.io.Closeable;
import java.util.Map;

import org.gardavan.base.exceptions.NoPermissionException;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.sengee.io.MediaType;

/**
 * Compile-time context for operators. AbstractOperatorDescriptor reaches it by casting its flow
 * context, so operators must be built with an instance of this type. Properties are kept per
 * namespace, and closeables registered here are meant to be released when the run ends.
 */
public interface CompilationContext extends FlowContext {

	/**
	 * 获得操作对应的资源所在的资源空间，如app
	 * 
	 * @return
	 */
	public String getResourceSpace();

	/**
	 * 检查当前用户对资源是否有访问权限
	 * 
	 * @param mediaType
	 * @param resourceName
	 * @throws NoPermissionException
	 */
	public void checkAccessPermissions(MediaType mediaType,
			String resourceName) throws NoPermissionException;

	/**
	 * 根据服务类型，查找服务
	 * 
	 * @param serviceClass
	 * @return
	 */
	public Object lookupService(Class<?> serviceClass);

	/**
	 * 根据服务名称，查找服务
	 * 
	 * @param serviceName
	 * @return
	 */
	public Object lookupNamedService(String serviceName);

	/**
	 * 获取属性
	 * 
	 * @param namespace
	 * @param key
	 * @return
	 */
	public Object getProperty(String namespace, String key);

	/**
	 * 获取并设置值
	 * 
	 * @param namespace
	 * @param key
	 * @param newValue
	 * @return
	 */
	public Object getAndSetProperty(String namespace, String key, Object newValue);

	/**
	 * 设置属性
	 * 
	 * @param namespace
	 * @param key
	 * @param value
	 */
	public void addProperty(String namespace, String key, Object value);

	/**
	 * 移除属性
	 * 
	 * @param namespace
	 * @param key
	 * @return
	 */
	public Object removeProperty(String namespace, String key);

	/**
	 * 获取所有属性
	 * 
	 * @param namespace
	 * @return
	 */
	public Map<String, Object> getProperties(String namespace);

	/**
	 * 清空属性集合
	 * 
	 * @param namespace
	 */
	public void clearProperties(String namespace);

	/**
	 * 注册返回资源,便于运行结束自动释放资源
	 * 
	 * @param closeable
	 */
	public void registCloseable(Closeable closeable);

}
