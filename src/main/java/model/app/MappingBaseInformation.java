/*
 * Derives the mapping limits for a set of actors on one architecture. For each task, it records
 * the processor indexes the task cannot use, because its execution time on that pool is at or
 * above the threshold. It also keeps the list of remappable tasks and groups pools whose execution
 * times match for every actor into shared compilation names. The constructor must build the actors
 * list before the last two gathering steps, because both read it. setNonRemappableTaskMapping
 * later removes fixed tasks from the remappable list and marks them fixed, and
 * fillMappedPoolUnitName reads the pool groups.
 */
package model.app;

import hopes.cic.xml.MappingProcessorIdType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import model.app.externaltask.ExternalTaskInformation;
import model.architecture.GenericArch;
import model.architecture.Pool;

public class MappingBaseInformation {
	/**
	 * An execution time equal to or above this value marks the pool as unusable for that actor.
	 */
	public final static int processorUsabilityTresholdExecutionTime = 99999998;
	
	private GenericArch arch; // architecture
	private List<String> externalTasks; // external task name list
	private List<Actor> actors; // all actors excluding task subgraph part of external task
	private Map<String, String> poolTagCompilations; // key: poolName, value: associated compilation name
	private List<String> remappableSingleTasks; // all single tasks to be remappable
	/**
	 * Filled only by setNonRemappableTaskMapping: task name to a one-element list holding a
	 * processor index.
	 */
	private Map<String, List<Integer>> nonRemappableTaskMapping; 
	/**
	 * Holds entries only for actors whose mapping was not fixed when the info was gathered.
	 */
	private Map<String, List<Integer>> taskNotUsableProcessorIndexes;
	private Map<String, List<String>> remappableSingleTasksPerApp;
	
	public MappingBaseInformation(Map<String, List<Actor>> actorsPerSubGraph, 
								  GenericArch arch, 
								  TaskGraphInformation taskGraphInfo){
		
		this.arch = arch;
		this.nonRemappableTaskMapping = new HashMap<>();
		this.remappableSingleTasksPerApp = taskGraphInfo.getRemappableSingleTasksPerApp();
		this.externalTasks = taskGraphInfo.getExternalTaskInfoList().stream()
				.map(ExternalTaskInformation::getName)
				.collect(Collectors.toList());
		
		// Subgraphs keyed by an external task name are dropped before flattening. Collectors.toMap
		// yields a HashMap, so subgraph order in the result follows hash order, not input order.
		this.actors = actorsPerSubGraph.entrySet().stream()
				.filter(e -> !externalTasks.contains(e.getKey()))
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue))
				.values().stream()
				.flatMap(Collection::stream)
				.collect(Collectors.toList());
		
		// Receives the unfiltered map, so actors of external-task subgraphs also get non-usable
		// entries.
		gatherTaskNotMappableProcessorInfo(arch, actorsPerSubGraph);
		initializeRemappableTasks();
		gatherHomogeneousPoolTags();
	}

	private void  gatherTaskNotMappableProcessorInfo(GenericArch arch, Map<String, List<Actor>> actorsPerSubGraph) {
		this.taskNotUsableProcessorIndexes = new HashMap<>();
		actorsPerSubGraph.entrySet().forEach(
			sadfEntry -> sadfEntry.getValue().forEach(
				actor -> gatherTaskNotMappableProcessorInfo(actor, sadfEntry.getKey(), arch)));
	}
	
	private void gatherTaskNotMappableProcessorInfo(Actor actor, String parentName, GenericArch arch) {
		List<Integer> nonUsable = new ArrayList<>();
		// Example: an exec map {A=100, B=99999998} adds every processor index of pool B and none
		// of pool A.
		actor.getExecTimeMap().entrySet().stream()
		.filter(it -> it.getValue()>=processorUsabilityTresholdExecutionTime)
		.map(Map.Entry::getKey)
		.forEach(nonMappablePoolName -> nonUsable.addAll(arch.getPoolProcessorIndexes(nonMappablePoolName)));
		// only record tasks whose mapping is not fixed
		if(!actor.isMappingFixed())
			addNotMappable(actor, nonUsable, parentName);
	}

	private void addNotMappable(Actor actor, List<Integer> nonUsable, String parentName) {
		taskNotUsableProcessorIndexes.put(actor.getActorName(), nonUsable);
		// If the subgraph name is itself a recorded task, that task's list gains this child's
		// indexes without duplicates. This happens only if the parent entry already exists when
		// the child is visited.
		List<Integer> parentList = taskNotUsableProcessorIndexes.get(parentName);
		if(parentList!=null) { // dataParallel
			nonUsable.forEach(it -> {
				if(!parentList.contains(it))
					parentList.add(it);
			});
		}
	}

	private void initializeRemappableTasks() {
		this.remappableSingleTasks = new ArrayList<>();
		actors.stream()
		.map(Actor::getActorName)
		.forEach(task -> remappableSingleTasks.add(task));
	}
	
	/**
	 * Pools are grouped greedily. The first unprocessed pool takes every other pool homogeneous
	 * with it, the group is named by joining the names with ";", and then it is removed. Example:
	 * if P1 and P3 match but P2 differs, both P1 and P3 map to "P1;P3", then P2 maps to "P2". The
	 * loop ends because the starter is always in its own set.
	 */
	private void gatherHomogeneousPoolTags() {
		this.poolTagCompilations = new HashMap<String, String>();
		List<String> nonProcessedPools = arch.getPools().stream()
				.map(Pool::getName)
				.collect(Collectors.toList());
		
		// repeat until every pool belongs to a homogeneous set
		while(!nonProcessedPools.isEmpty()) {
			List<String> homogeneousSet = findHomogeneousSet(nonProcessedPools, actors); 
			String compilationName = String.join(";", homogeneousSet);
			homogeneousSet.forEach(it -> poolTagCompilations.put(it, compilationName));
			nonProcessedPools.removeAll(homogeneousSet);
		}
	}
	
	private List<String> findHomogeneousSet(List<String> nonProcessedPools, List<Actor> actors) {
		List<String> homogeneousSet = new ArrayList<>();
		String starter = nonProcessedPools.get(0);
		homogeneousSet.add(starter);
		for(int i = 1; i < nonProcessedPools.size(); i++) {
			String pool = nonProcessedPools.get(i);
			if(arePoolsHomogeneous(starter, pool, actors)) {
				homogeneousSet.add(pool);
			}
		}
		return homogeneousSet;
	}

	/**
	 * Objects.equals makes two missing times equal. With an empty actor list, allMatch is true, so
	 * all pools form one group.
	 */
	private boolean arePoolsHomogeneous(String pool1, String pool2, List<Actor> actors) {
		if(pool1.equals(pool2)) return true;
		return actors.stream().allMatch((actor -> Objects.equals(actor.getExecTime(pool1), actor.getExecTime(pool2))));
	}

	public List<String> getRemappableNonDataParallelTaskList(){
		// The live list is returned, so later removals in setNonRemappableTaskMapping show through
		// it.
		return this.remappableSingleTasks;
	}

	public List<String> getRemappableNonDataParallelTaskListPerApp(String appName){
		// Returns null for an app name absent from the task graph info.
		return remappableSingleTasksPerApp.get(appName);
	}
	
	/** Always returns List. DO NOT return null.*/
	public List<Integer> getNonMappableProcessors(String taskName) {
		List<Integer> nonMappable = taskNotUsableProcessorIndexes.get(taskName);
		return nonMappable!=null ? nonMappable : new ArrayList<>();
	}
	
	public Map<String, List<Integer>> getNonRemappableTaskMapping(){
		return nonRemappableTaskMapping;
	}
	
	public void fillMappedPoolUnitName(Actor actor) {
		// Only the first mapped processor's pool decides the tag, so at least one mapped processor
		// is required. An unknown pool sets null.
		String firstPool = actor.getMappedProcessors().get(0).getPool();
		actor.setMappedPoolUnitName(poolTagCompilations.get(firstPool));
	}

	public void setNonRemappableTaskMapping(Map<String, MappingProcessorIdType> fixedMappings) {
		fixedMappings.forEach((taskName, mapping) -> {
			nonRemappableTaskMapping.put(taskName, Collections.singletonList(arch.getProcessorIdTypeIndex(mapping)));
			// remove(Object) removes the task by value, not by index.
			remappableSingleTasks.remove(taskName);
		});
				
		// also let actor mapped-processor and fixed-mapping info
		actors.stream()
		.filter(actor -> fixedMappings.containsKey(actor.getActorName()))
		.forEach(actor -> {
			// Replaces the actor's processors with an immutable one-element list.
			actor.setMappedProcessors(Collections.singletonList(fixedMappings.get(actor.getActorName())));
			actor.setMappingIsFixed();
		});
	}
}
