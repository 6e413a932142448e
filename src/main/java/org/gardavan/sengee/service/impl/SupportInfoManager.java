/*
 * Answers design-time questions about a process graph and reads files from a resource space's
 * configured file system. The graph methods substitute variables, often cut the graph down to a
 * subgraph, and pass a lambda to call, which allocates an engine for the session and runs the
 * lambda on it. When an operator needs a runtime dependency, call submits a job and blocks.
 * reportResult wakes it once the job's row set arrives, and the two share the engine through the
 * caches map and the engine's monitor. The file methods build a broker from the space's settings,
 * read through it and always destroy it afterwards.
 */
package org.gardavan.sengee.service.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.gardavan.brackets.fs.BrokerFactory;
import org.gardavan.brackets.ufl.UFL;
import org.gardavan.brackets.ufl.UniformFile;
import org.gardavan.brackets.ufl.UniformFileBroker;
import org.gardavan.brackets.ufl.conf.UflBrokerConfiguration;
import org.gardavan.brackets.util.FSConfigurationUtils;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.footstone.auth.AuthSettingsService;
import org.gardavan.morten.exception.MortenServiceException;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.datax.util.FileListHelper;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.domain.JobTriggerType;
import org.gardavan.sengee.domain.svc.GeeVariable;
import org.gardavan.sengee.dto.DtoProcessJob;
import org.gardavan.sengee.dto.DtoSupportInfo;
import org.gardavan.sengee.dto.DtoUserProfile;
import org.gardavan.sengee.dto.DtoVariable;
import org.gardavan.sengee.engine.SengeeEngine;
import org.gardavan.sengee.engine.SengeeEngineManager;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.exception.RuntimeDependencyException;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.helper.OperatorWicket;
import org.gardavan.sengee.helper.ProcessGraphHelper;
import org.gardavan.sengee.helper.RuntimeDependencyHelper;
import org.gardavan.sengee.helper.VariableHelper;
import org.gardavan.sengee.opa.FileEntry;
import org.gardavan.sengee.opa.FileSearchType;
import org.gardavan.sengee.opd.OperatorDescriptor;
import org.gardavan.sengee.service.JobService;
import org.gardavan.sengee.service.ResourceSpaceSettingsService;
import org.gardavan.sengee.service.RuntimeDependencyService;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.sengee.service.SupportInfoService;
import org.gardavan.sengee.service.UserProfileService;
import org.gardavan.sengee.web.WebRequestContext;
import org.gardavan.yee.rpc.ServiceType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ort.datayoo.footstone.dizoo.web.DtoUtils;

@Service
public class SupportInfoManager
    implements SupportInfoService, RuntimeDependencyService {
  /**
   * Shared by every method here, including destroyFileBroker, which logs broker shutdown failures
   * as warnings instead of rethrowing them.
   */
  protected static final Logger logger = LoggerFactory
      .getLogger(SupportInfoManager.class);

  @Autowired
  protected ServiceManagerHelper serviceManagerHelper;

  @Autowired
  protected MortenJpaNodeManager mortenJpaNodeManager;

  @Autowired
  protected SengeeEngineManager sengeeEngineManager;

  @Autowired
  protected AuthSettingsService authSettingsService;

  @Autowired
  protected OperatorWicket operatorWicket;

  @Autowired
  protected JobService jobService;

  @Autowired
  protected UserProfileService userProfileService;

  /**
   * Maps a dependency job's task id to the engine whose call is waiting for it. call adds the
   * entry before waiting and removes it after, and reportResult looks it up, possibly from another
   * thread, hence the concurrent map.
   */
  protected Map<String, SengeeEngine> caches = new ConcurrentHashMap<String, SengeeEngine>();

  /**
   * Pretty-printing instance used by both metadata methods to render the simple-JSON form of a
   * column set.
   */
  protected Gson gson = new GsonBuilder().setPrettyPrinting().create();

  /**
   * After injection, registers this bean with the node manager as the RuntimeDependencyService
   * implementation, with service type CLUSTER.
   */
  @PostConstruct
  public void init() throws MortenServiceException {
    mortenJpaNodeManager.registService(RuntimeDependencyService.class, this,
        ServiceType.CLUSTER);
  }

  /**
   * With a blank operatorId the whole graph is returned unchanged. Otherwise ProcessGraphHelper
   * gets an empty start set and an end set holding only operatorId. Any exception, checked or not,
   * is rethrown wrapped in SengeeRuntimeException.
   */
  private String calSubGraph(String graph, String operatorId,
      boolean definitionState) {
    try {
      if (StringUtils.isBlank(operatorId)) {
        return graph;
      }
      Set<String> endIds = new HashSet<String>();
      endIds.add(operatorId);
      return ProcessGraphHelper.calSubGraph(graph, new HashSet<String>(),
          endIds, definitionState);
    } catch (Exception e) {
      throw new SengeeRuntimeException(e);
    }
  }

  /**
   * Variables, including parameter variables, are substituted into the DTO's graph before
   * repositioning. Unlike getPortDeclaredColumnSetMetadata, the definition-state subgraph is
   * passed to call but not stored back into the DTO. Returns null when the engine reports no
   * metadata for the port.
   */
  public String getPortColumnSetMetadata(String spaceId, String sessionId, DtoSupportInfo dtoSupportInfo) {
    dtoSupportInfo
        .setGraph(replaceVariables(dtoSupportInfo.getGraph(),
            dtoSupportInfo.getVariables(), true));
    // 重新修订节点及连线格式
    ProcessGraphHelper.repositioning(dtoSupportInfo);
    // 构造子图
    String graph = calSubGraph(dtoSupportInfo.getGraph(),
        dtoSupportInfo.getOperatorId(), true);
    // 调用引擎
    return call(spaceId, dtoSupportInfo.getProcessId(), sessionId, graph, true,
        sengeeEngine -> {
          ColumnSetMetadata columnSetMetadata = sengeeEngine
              .getPortColumnSetMetadata(dtoSupportInfo.getOperatorId(),
                  dtoSupportInfo.getPortName());
          if (columnSetMetadata == null) {
            return null;
          }
          return gson.toJson(RowSetUtils.toSimpleJson(columnSetMetadata));
        });
  }

  /**
   * The subgraph is cut at endOperatorId and stored back into the DTO, while the engine is then
   * queried for operatorId. That lets the queried operator differ from where the graph ends.
   */
  @Override
  public String getSupportInfo(String spaceId, String sessionId, DtoSupportInfo dtoSupportInfo, boolean replaceClazz) {
    dtoSupportInfo
        .setGraph(replaceVariables(dtoSupportInfo.getGraph(),
            dtoSupportInfo.getVariables(), true));
    // 构造子图
    dtoSupportInfo.setGraph(calSubGraph(dtoSupportInfo.getGraph(),
        dtoSupportInfo.getEndOperatorId(), false));
    SengeeHandler<String> handler = (sengeeEngine) -> {
      return sengeeEngine.getSupportInfo(dtoSupportInfo.getOperatorId(),
          dtoSupportInfo.getSupportInfo(), dtoSupportInfo.getParams());
    };
    return call(spaceId, dtoSupportInfo.getProcessId(), sessionId,
        dtoSupportInfo.getGraph(), replaceClazz, handler);
  }

  /**
   * graphId is passed as null, so a dependency job created by call for this request carries no
   * process graph id.
   */
  @Override
  public OperatorDescriptor getOperatorDescriptor(String spaceId, String sessionId, String graph,
      String operatorId, boolean replaceClazz) {
    // 构造子图
    graph = calSubGraph(graph, operatorId, false);
    return call(spaceId, null, sessionId, graph, replaceClazz,
        (sengeeEngine) -> {
          return sengeeEngine.getOperatorDescriptor(operatorId);
        });
  }

  /**
   * Allocates an engine for the session and runs the handler on it. If the handler fails and the
   * root cause is a RuntimeDependencyException, the operator's dependency graph is submitted as an
   * immediate job and the handler is retried once the result arrives. Any other failure evicts the
   * session's engine before rethrowing.
   */
  protected <T> T call(String spaceId, String graphId, String sessionId,
      String graph, boolean replaceClazz, SengeeHandler<T> callBackHandler) {
    SengeeEngine sengeeEngine = sengeeEngineManager.alloc(spaceId, sessionId,
        graph, replaceClazz);
    // Stops before any handler runs if the manager gives no engine.
    if (sengeeEngine == null) {
      throw new SengeeRuntimeException("sengeeEngine is null");
    }
    try {
      T result = callBackHandler.handle(sengeeEngine);
      return result;
    } catch (RuntimeException e) {
      Throwable root = ExceptionUtils.getRootCause(e);
      // Only the innermost cause is examined, so a dependency exception wrapped several times
      // still takes this path.
      if (root instanceof RuntimeDependencyException) {
        RuntimeDependencyException r = (RuntimeDependencyException) root;
        String operatorId = r.getOperatorId();
        // Builds a graph that runs the failing operator's dependencies under the oyez framework,
        // using the operator wicket.
        String newGraph = RuntimeDependencyHelper
            .buildRuntimeDependencyGraph(graph, ComputionFramework.oyez.name(),
                operatorId, operatorWicket);
        DtoProcessJob dtoProcessJob = new DtoProcessJob();
        dtoProcessJob.setSubGraph(newGraph);
        dtoProcessJob.setProcessGraphId(graphId);
        dtoProcessJob.setTriggerType(JobTriggerType.IMMEDIATE);
        // The job group is read from the current user group's DEFAULT_JOB_GROUP_ID profile entry.
        // If no entry exists, Validate.notNull throws, and that exception replaces the original
        // one.
        DtoUserProfile dtoUserProfile = userProfileService
            .get(WebRequestContext.getUserGroup(),
                "DEFAULT_JOB_GROUP_ID");
        Validate.notNull(dtoUserProfile);
        dtoProcessJob.setGroupId(dtoUserProfile.getValue());
        dtoProcessJob = jobService.create(dtoProcessJob);
        // Without a task id nothing can report back, so the call returns null instead of
        // rethrowing.
        if (dtoProcessJob.getTaskId() == null) {
          logger.warn("未下发任务...");
          return null;
        }
        // Registered before waiting so that reportResult can find the engine under this task id.
        caches.put(dtoProcessJob.getTaskId(), sengeeEngine);
        synchronized (sengeeEngine) {
          try {
            // Waits at most 10 seconds on the engine's monitor, which is the same monitor
            // reportResult notifies. A timeout is not an error here: the property check below
            // decides what happens next. No wait happens if the result is already there.
            if (sengeeEngine.getSengeeCompilationContext().getProperty(null, operatorId) == null) {
              sengeeEngine.wait(10 * 1000);
            }
          } catch (InterruptedException ex) {
            // An interrupt during the wait keeps the interrupt flag and fails the whole call.
            Thread.currentThread().interrupt();
            throw new SengeeRuntimeException(ex);
          } finally {
            // Removed whether the wait ends by notify, timeout or interrupt. A later report for
            // this task is then ignored by reportResult.
            caches.remove(dtoProcessJob.getTaskId());
          }
        }
        // 记录远程调用结果
        Object result = sengeeEngine.getSengeeCompilationContext()
            .getProperty(null, operatorId);
        // 远程调用运算节点正常，重新调用本地SengeeEngine方法，即获取元数据及运行时支持信息
        if (result != null) {
          return callBackHandler.handle(sengeeEngine);
        }
      } else {
        // Any other failure discards the session's engine, so the next call for this session
        // allocates a fresh one.
        sengeeEngineManager.kickOut(sessionId);
      }
      throw e;
    }
  }

  /**
   * Path variables are substituted without parameter variables. size is clamped to 5 * 1024: -1 or
   * 10000 becomes 5120, while 0 stays 0. The inner readAsString closes the stream, and the broker
   * is destroyed in finally.
   */
  public String readAsString(String spaceId, String filePath, int size, String charset,
      Set<DtoVariable> variables) {
    filePath = replaceVariables(filePath, variables, false);
    if (size < 0 || size > 5 * 1024) {
      size = 5 * 1024;
    }
    if (charset == null) {
      charset = "utf-8";
    }
    UniformFileBroker fileBroker = null;
    try {
      fileBroker = initializeFileSystemBroker(spaceId);
      UFL ufl = fileBroker.buildUfl(filePath);
      UniformFile file = fileBroker.openFile(ufl);
      return readAsString(file.getInputStream(), size, charset);
    } catch (IOException e) {
      throw new SengeeRuntimeException(e);
    } finally {
      destroyFileBroker(fileBroker);
    }
  }

  /**
   * Same clamping and broker handling as readAsString, but returns hex text instead of decoded
   * characters.
   */
  public String readAsBinary(String spaceId, String filePath, int size, Set<DtoVariable> variables) {
    filePath = replaceVariables(filePath, variables, false);
    if (size < 0 || size > 5 * 1024) {
      size = 5 * 1024;
    }
    UniformFileBroker fileBroker = null;
    try {
      fileBroker = initializeFileSystemBroker(spaceId);
      UFL ufl = fileBroker.buildUfl(filePath);
      UniformFile file = fileBroker.openFile(ufl);
      return readAsBinary(file.getInputStream(), size);
    } catch (IOException e) {
      throw new SengeeRuntimeException(e);
    } finally {
      destroyFileBroker(fileBroker);
    }
  }

  /**
   * Lists the entries under the resolved path, filtered by the search type converted to the
   * broker's file type, and maps them to FileEntry objects.
   */
  public List<FileEntry> listFiles(String spaceId, String path, FileSearchType fileSearchType,
      Set<DtoVariable> variables) {
    path = replaceVariables(path, variables, false);
    UniformFileBroker fileBroker = null;
    try {
      fileBroker = initializeFileSystemBroker(spaceId);
      UFL ufl = fileBroker.buildUfl(path);
      UniformFile file = fileBroker.openFile(ufl);
      return FileListHelper.toFileEntires(
          file.listFiles(FileListHelper.toBracketFileType(fileSearchType)));
    } catch (IOException e) {
      throw new SengeeRuntimeException(e);
    } finally {
      destroyFileBroker(fileBroker);
    }
  }

  /**
   * A null broker, as left when initialization failed, is skipped. Failures while destroying are
   * only logged, so they never mask the exception that caused the finally block to run.
   */
  public void destroyFileBroker(UniformFileBroker fileBroker) {
    try {
      if (fileBroker != null) {
        fileBroker.destroy();
      }
    } catch (Exception e) {
      logger.warn(
          String.format("Close file broker '%s' failed!", fileBroker.getUrl()),
          e);
    }
  }

  /**
   * Runs on the full graph without cutting a subgraph. A null answer from the engine, including
   * the null that call returns when no dependency task was issued, becomes false.
   */
  public boolean isConnectable(String spaceId, String sessionId, DtoSupportInfo dtoSupportInfo) {
    dtoSupportInfo
        .setGraph(replaceVariables(dtoSupportInfo.getGraph(),
            dtoSupportInfo.getVariables(), true));
    Boolean connectable = call(spaceId, dtoSupportInfo.getProcessId(), sessionId,
        dtoSupportInfo.getGraph(), true, (sengeeEngine) -> {
          return sengeeEngine.isConnectable(dtoSupportInfo.getFromOpId(),
              dtoSupportInfo.getFromPortId(), dtoSupportInfo.getToOpId(),
              dtoSupportInfo.getToPortId());
        });
    return Boolean.TRUE.equals(connectable);
  }

  /**
   * Same as getPortColumnSetMetadata without repositioning, except that the definition-state
   * subgraph is stored back into the DTO before the call.
   */
  public String getPortDeclaredColumnSetMetadata(String spaceId, String sessionId,
      DtoSupportInfo dtoSupportInfo) {
    dtoSupportInfo
        .setGraph(replaceVariables(dtoSupportInfo.getGraph(),
            dtoSupportInfo.getVariables(), true));
    dtoSupportInfo.setGraph(
        calSubGraph(dtoSupportInfo.getGraph(), dtoSupportInfo.getOperatorId(),
            true));
    return call(spaceId, dtoSupportInfo.getProcessId(), sessionId,
        dtoSupportInfo.getGraph(), true, (sengeeEngine) -> {
          ColumnSetMetadata columnSetMetadata = sengeeEngine
              .getPortDeclaredColumnSetMetadata(
                  dtoSupportInfo.getOperatorId(),
                  dtoSupportInfo.getPortName());
          if (columnSetMetadata == null) {
            return null;
          }
          return gson.toJson(RowSetUtils.toSimpleJson(columnSetMetadata));
        });
  }

  /**
   * Makes a single read call, so the string holds at most what that call returns, up to size
   * bytes. With size 0 the buffer is empty, read returns 0 and the result is null, as it is at end
   * of stream. Close failures are ignored.
   */
  protected String readAsString(InputStream inputStream, int size,
      String charset) {
    byte[] buf = new byte[size];
    try {
      int len = inputStream.read(buf);
      if (len > 0) {
        return new String(buf, 0, len, charset);
      }
      return null;
    } catch (IOException e) {
      throw new OperationRuntimeException(e);
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException e) {
      }
    }
  }

  /**
   * Unlike readAsString, a zero-length read gives an empty string and only end of stream gives
   * null. If the read returns 3 of 5120 bytes, those 3 bytes are copied out and encoded as 6 hex
   * characters.
   */
  protected String readAsBinary(InputStream inputStream, int size) {
    byte[] buf = new byte[size];
    try {
      int len = inputStream.read(buf);
      if (len < 0) {
        return null;
      }
      if (len != size) {
        byte[] tmp = new byte[len];
        System.arraycopy(buf, 0, tmp, 0, len);
        buf = tmp;
      }
      return Hex.encodeHexString(buf);
    } catch (IOException e) {
      throw new OperationRuntimeException(e);
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException e) {
      }
    }
  }

  /**
   * Ownership of the broker passes to the returned stream. Setting fileBroker to null keeps the
   * finally block from destroying it, and closing the stream destroys it. If opening fails,
   * finally destroys the broker instead.
   */
  protected InputStream getInputStream(String spaceId, String filePath) {
    UniformFileBroker fileBroker = null;
    try {
      fileBroker = initializeFileSystemBroker(spaceId);
      UFL ufl = fileBroker.buildUfl(filePath);
      UniformFile file = fileBroker.openFile(ufl);
      InputStream in = file.getInputStream();
      final UniformFileBroker broker = fileBroker;
      fileBroker = null;
      return new FilterInputStream(in) {
        @Override
        public void close() throws IOException {
          try {
            super.close();
          } finally {
            destroyFileBroker(broker);
          }
        }
      };
    } catch (IOException e) {
      throw new SengeeRuntimeException(e);
    } finally {
      destroyFileBroker(fileBroker);
    }
  }

  /**
   * Reads the space's file-system settings, turns them into a broker configuration, then creates
   * the broker and initializes it with the auth settings. The caller owns the result and must pass
   * it to destroyFileBroker.
   */
  protected UniformFileBroker initializeFileSystemBroker(String spaceId) {
    GroupParameter groupParameter = getDataSourceParameters(spaceId);
    UflBrokerConfiguration brokerConfiguration = FSConfigurationUtils
        .readUflBrokerConfiguration(groupParameter);
    UniformFileBroker fileBroker = BrokerFactory
        .createBroker(brokerConfiguration);
    try {
      fileBroker.initialize(authSettingsService);
    } catch (IOException e) {
      throw new OperationRuntimeException(e);
    }
    return fileBroker;
  }

  /**
   * The SettingsService is looked up through the node manager on every call, and the
   * "sengee_fs_settings" group is read for the given space. A lookup failure is rethrown with only
   * the service name, without its cause.
   */
  protected GroupParameter getDataSourceParameters(String spaceId) {
    try {
      SettingsService settingsService = (SettingsService)mortenJpaNodeManager
          .lookup(SettingsService.class);
      ResourceSpaceSettingsService resourceSpaceSettingsService = new ResourceSpaceSettingsService(spaceId, settingsService);
      return resourceSpaceSettingsService
          .getSettings("sengee_fs_settings");
    } catch (MortenServiceException e) {
      throw new SengeeRuntimeException(String.format(
          "lookup service '%s' failed!", SettingsService.class.getName()));
    }
  }

  /**
   * Null text stays null. The DTO variables are copied into GeeVariable instances before
   * VariableHelper substitutes them.
   */
  protected String replaceVariables(String text, Set<DtoVariable> dtoVariables,
      boolean replaceParameterVariables) {
    if (text == null) {
      return null;
    }
    Set<GeeVariable> geeVariables = DtoUtils.copySet(GeeVariable.class,
        dtoVariables);
    return VariableHelper.replaceVariables(text, geeVariables,
        replaceParameterVariables);
  }

  /**
   * Called with a dependency job's output. If call is no longer waiting on this task id, the row
   * set is dropped. Otherwise the converted row set is stored under the same null-scoped operator
   * key that call polls, and one waiter on the engine's monitor is woken.
   */
  public void reportResult(String jobId, String taskId, String operatorId,
      RowSet rowSet) {
    SengeeEngine sengeeEngine = caches.get(taskId);
    if (sengeeEngine != null) {
      sengeeEngine.getSengeeCompilationContext().addProperty(null, operatorId,
          RowSetUtils.toPlRowSet(rowSet));
      synchronized (sengeeEngine) {
        sengeeEngine.notify();
      }
    }
  }

  /**
   * Callback that call runs against the allocated engine. It may run twice for one request, once
   * before and once after a runtime dependency is resolved.
   */
  interface SengeeHandler<T> {
    T handle(SengeeEngine sengeeEngine);
  }
}
