/*
 * Creates, replaces and deletes process graphs built from program content read from an
 * InputStream; create is keyed by a resource id and update by a process id, and both may throw
 * IOException.
 */
package org.gardavan.sengee.service;

import java.io.IOException;
import java.io.InputStream;

import org.gardavan.sengee.dto.DtoProcessGraph;
import org.gardavan.sengee.dto.DtoProcessGraphMemento;

public interface ProgramService {

    DtoProcessGraph createProgramProcess(String resourceId, String userId, InputStream inputStream) throws IOException;

    DtoProcessGraph updateProgramProcess(String processId, String userId, InputStream inputStream) throws IOException;

    DtoProcessGraph deleteProgramProcess(String id, String userId);

    DtoProcessGraphMemento deleteMemento(String processId, String mementoId);

}
