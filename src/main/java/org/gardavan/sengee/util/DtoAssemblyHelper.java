/*
 * Converts domain entities into DTOs, one at a time, as lists or as Spring Data pages. Single
 * conversions go through DtoUtils.copyObject, and the list and page forms reuse the same callbacks
 * via DtoUtils.copyArray or PageUtils.copyPage, or loop over the single form. The callbacks fill
 * fields derived from related entities, such as group, job, graph and resource ids, memento
 * versions and task durations. They also null out bulky fields like portraits, graph XML and
 * variables JSON. Graph conversion needs a ServiceManagerHelper to resolve mementos, while task
 * conversion accepts a null repository and then skips the version data.
 */
package org.gardavan.sengee.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.clu.JobScheduleProfile;
import org.gardavan.sengee.domain.core.GeeProcessGraph;
import org.gardavan.sengee.domain.core.GeeProcessGraphMemento;
import org.gardavan.sengee.domain.core.GeeProcessJob;
import org.gardavan.sengee.domain.core.GeeProcessTask;
import org.gardavan.sengee.domain.core.GeeResourceDescriptor;
import org.gardavan.sengee.domain.core.GeeServiceSettings;
import org.gardavan.sengee.domain.res.GeeProcessType;
import org.gardavan.sengee.dto.DtoGroup;
import org.gardavan.sengee.dto.DtoJobScheduleProfile;
import org.gardavan.sengee.dto.DtoProcessGraph;
import org.gardavan.sengee.dto.DtoProcessGraphMemento;
import org.gardavan.sengee.dto.DtoProcessTask;
import org.gardavan.sengee.dto.DtoProcessType;
import org.gardavan.sengee.dto.DtoResourceDescriptor;
import org.gardavan.sengee.dto.DtoServiceSettings;
import org.gardavan.sengee.repository.ProcessGraphMementoRepository;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.springframework.data.domain.Page;

import ort.datayoo.footstone.dizoo.web.DtoUtils;
import ort.datayoo.footstone.dizoo.web.PageUtils;

public class DtoAssemblyHelper {
	public static DtoGroup createDtoGroup(GeeGroup group) {
		DtoGroup dtoGroup = DtoUtils.copyObject(DtoGroup.class, group);
		return dtoGroup;
	}

	/**
	 * Loops over the single-group conversion; an empty list gives an empty result and a null list
	 * throws NullPointerException from the for-each.
	 */
	public static List<DtoGroup> createDtoGroups(List<GeeGroup> groups) {
		List<DtoGroup> result = new ArrayList<DtoGroup>();
		for (GeeGroup group : groups)
			result.add(createDtoGroup(group));
		return result;
	}

	/**
	 * The callback receives the source entity and the new DTO and hands both to
	 * makeDtoProcessGraph, so single, list and page forms derive group and memento fields the same
	 * way.
	 */
	public static DtoProcessGraph createDtoProcessGraph(
			GeeProcessGraph geeProcessGraph,
			final ServiceManagerHelper serviceManagerHelper) {
		return DtoUtils
				.copyObject(
						DtoProcessGraph.class,
						geeProcessGraph,
						(src, dst) -> {
							makeDtoProcessGraph(src,
									dst,
									serviceManagerHelper);
						});
	}

	public static List<DtoProcessGraph> createDtoProcessGraphs(
			List<GeeProcessGraph> pds, ServiceManagerHelper serviceManagerHelper) {
		// Sized to the input count so the list does not grow while it is filled.
		List<DtoProcessGraph> result = new ArrayList<DtoProcessGraph>(pds.size());
		for (GeeProcessGraph processDescriptor : pds) {
			result.add(createDtoProcessGraph(processDescriptor, serviceManagerHelper));
		}
		return result;
	}

	/**
	 * Page variant: PageUtils.copyPage converts each element with the same makeDtoProcessGraph
	 * callback used for single graphs.
	 */
	public static Page<DtoProcessGraph> createDtoProcessGraphPage(
			Page<GeeProcessGraph> geeProcessGraphs,
			final ServiceManagerHelper serviceManagerHelper) {
		return PageUtils
				.copyPage(
						DtoProcessGraph.class,
						geeProcessGraphs,
						(src, dst) -> {
							makeDtoProcessGraph(src,
									dst,
									serviceManagerHelper);
						});
	}

	/**
	 * Derives the DTO fields that come from related objects: the group's id and the version and
	 * version type of the graph's current memento.
	 */
	public static void makeDtoProcessGraph(GeeProcessGraph geeProcessGraph,
			DtoProcessGraph dtoProcessGraph,
			final ServiceManagerHelper serviceManagerHelper) {
		// The portrait is cleared so graph DTOs carry no portrait data, whatever the copy put
		// there.
		dtoProcessGraph.setPortrait(null);
		GeeGroup group = geeProcessGraph.getGroup();
		// A graph without a group leaves groupId as the copy left it.
		if (group != null)
			dtoProcessGraph.setGroupId(group.getId());

		// The memento is looked up by the graph's current memento id and its fields are read
		// straight away, so the helper must return a memento for every graph converted here.
		GeeProcessGraphMemento memento = serviceManagerHelper
				.getAndCheckMemento(geeProcessGraph.getCurrentMementoId());
		dtoProcessGraph.setCurrentMementoVersion(memento.getVersion());
		dtoProcessGraph.setCurrentMementoVersionType(memento.getVersionType());
	}

	public static DtoProcessGraphMemento createDtoProcessMemento(
			GeeProcessGraphMemento memento) {
		DtoProcessGraphMemento dtoProcessGraphMemento = DtoUtils.copyObject(
				DtoProcessGraphMemento.class, memento);
		// Only the owning graph's id is stored, and it is read through the memento, so the memento
		// must have a process graph.
		dtoProcessGraphMemento.setProcessGraphId(memento.getProcessGraph()
				.getId());
		return dtoProcessGraphMemento;
	}

	public static List<DtoProcessType> createDtoProcessTypes(
			List<GeeProcessType> geeProcessTypes) {
		List<DtoProcessType> result = new ArrayList<DtoProcessType>();
		for (GeeProcessType geeProcessType : geeProcessTypes) {
			result.add(createDtoProcessType(geeProcessType));
		}
		return result;
	}

	public static DtoProcessType createDtoProcessType(
			GeeProcessType geeProcessType) {
		return DtoUtils.copyObject(DtoProcessType.class, geeProcessType);
	}

	public static DtoJobScheduleProfile createDtoJobScheduleProfile(
			JobScheduleProfile jobScheduleProfile) {
		DtoJobScheduleProfile dtoJobScheduleProfile = DtoUtils.copyObject(
				DtoJobScheduleProfile.class, jobScheduleProfile, (src, des) -> {
					if (src.getComputionResource() != null) {
						des
								.setComputionResourceId(src
										.getComputionResource().getName());
					}

					if (src
							.getSecondaryComputionResource() != null) {
						des
								.setSecondaryComputionResourceId(src
										.getSecondaryComputionResource()
										.getName());
					}
				});
		return dtoJobScheduleProfile;
	}

	public static List<DtoProcessTask> createDtoProcessTasks(
			List<GeeProcessTask> geeProcessTasks,
			final ProcessGraphMementoRepository processGraphMementoRepository) {
		// List variant: DtoUtils.copyArray applies makeDtoProcessTask to each copied task.
		return DtoUtils.copyArray(
				DtoProcessTask.class,
				geeProcessTasks,
				(src, dst) -> {
					makeDtoProcessTask(src,
							dst, processGraphMementoRepository);
				});
	}

	public static DtoProcessTask createDtoProcessTask(GeeProcessTask geeProcessTask,
			final ProcessGraphMementoRepository processGraphMementoRepository) {
		return DtoUtils.copyObject(
				DtoProcessTask.class,
				geeProcessTask,
				(src, dst) -> {
					makeDtoProcessTask(src,
							dst, processGraphMementoRepository);
				});
	}

	public static Page<DtoProcessTask> createDtoProcessTaskPage(
			Page<GeeProcessTask> geeProcessTasks,
			final ProcessGraphMementoRepository processGraphMementoRepository) {
		return PageUtils
				.copyPage(
						DtoProcessTask.class,
						geeProcessTasks,
						(src, dst) -> {
							makeDtoProcessTask(src,
									dst,
									processGraphMementoRepository);
						});
	}

	/**
	 * Flattens the task's process job and that job's graph into the DTO, so every task must have a
	 * job with a graph. Memento version data is added only when a repository is given, the job
	 * names a memento id and that memento exists.
	 */
	private static void makeDtoProcessTask(
			GeeProcessTask src,
			DtoProcessTask dest,
			final ProcessGraphMementoRepository processGraphMementoRepository) {
		GeeProcessJob processJob = src.getProcessJob();
		dest.setProcessJobId(processJob.getId());
		dest.setProcessId(processJob.getProcessGraph().getId());
		dest.setProcessName(processJob.getProcessGraph().getName());
		dest.setComputionFramework(processJob.getComputionFramework());
		dest.setJobName(processJob.getName());
		dest.setProcessMementoId(src.getProcessJob()
				.getProcessGraphMementoId());
		dest.setCreator(processJob.getCreator());

		// Variables JSON is blanked here and graph XML at the end, so neither payload reaches the
		// DTO from the copy.
		dest.setVariablesJson(null);

		// When the repository is null, the version, version type and graph type stay unset.
		if (processGraphMementoRepository != null
				&& processJob.getProcessGraphMementoId() != null) {
			GeeProcessGraphMemento memento = processGraphMementoRepository
					.findById(processJob.getProcessGraphMementoId())
					.orElse(null);
			if (memento != null) {
				dest.setProcessVersion(memento.getVersion());
				dest.setProcessVersionType(memento.getVersionType());
				dest.setGraphType(memento.getProcessGraph().getGraphType());
			}
		}

		// Duration in milliseconds is end minus start; for example, a start at 1000 and an end at
		// 4500 gives 3500. A task with no end time is measured up to now, and a task with no start
		// time gets no duration.
		if (src.getRunStartTime() != null) {
			long endTime = (src.getRunEndTime() != null) ? src.getRunEndTime()
					.getTime() : new Date().getTime();
			long duration = endTime - src.getRunStartTime().getTime();
			dest.setDuration(duration);
		}

		dest.setGraphXml(null);
	}

	public static List<DtoResourceDescriptor> createDtoResourceDescriptors(
			List<GeeResourceDescriptor> resourceDescriptors) {
		List<DtoResourceDescriptor> result = new ArrayList<DtoResourceDescriptor>();
		for (GeeResourceDescriptor geeResourceDescriptor : resourceDescriptors) {
			result.add(createDtoResourceDescriptor(geeResourceDescriptor));
		}
		return result;
	}

	public static DtoResourceDescriptor createDtoResourceDescriptor(
			GeeResourceDescriptor geeResourceDescriptor) {
		return DtoUtils.copyObject(
				DtoResourceDescriptor.class,
				geeResourceDescriptor,
				(src, des) -> {
					// The big portrait and the compox descriptors are nulled so the descriptor DTO
					// carries neither.
					des.setBigPortrait(null);
					des.setCompoxDescriptors(null);
				});
	}

	public static DtoServiceSettings createDtoServiceSettings(
			GeeServiceSettings geeServiceSettings) {
		return DtoUtils.copyObject(
				DtoServiceSettings.class,
				geeServiceSettings,
				(src, des) -> {
					// With a resource descriptor, its id, module and name are copied, and the name
					// becomes resourceDescriptorType; without one these fields stay unset.
					if (src.getResourceDescriptor() != null) {
						des
								.setResourceDescriptorId(src
										.getResourceDescriptor().getId());
						des
								.setModule(src
										.getResourceDescriptor().getModule());
						des
								.setResourceDescriptorType(src
										.getResourceDescriptor().getName());
					}
				});
	}

	/**
	 * List overload; each element goes through the single-settings conversion above.
	 */
	public static List<DtoServiceSettings> createDtoServiceSettings(
			List<GeeServiceSettings> geeServiceSettings) {
		List<DtoServiceSettings> result = new ArrayList<DtoServiceSettings>();
		for (GeeServiceSettings serviceSetting : geeServiceSettings) {
			result.add(createDtoServiceSettings(serviceSetting));
		}
		return result;
	}
}
