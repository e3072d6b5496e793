/*
 * Holds one task's mapping state: the processors it is mapped to, its execution time per pool
 * name, and min/max time bounds per pool. The no-argument time getters require exactly one mapped
 * processor; they read that processor's pool and delegate to the name-based versions.
 * updateExecTimeByRatio rescales both times and bounds in place.
 */
package model.app;

import hopes.cic.xml.MappingProcessorIdType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.architecture.Tuple;

public class MappingInfo {
	private List<MappingProcessorIdType> mappedProcessors;
	private Map<String, Integer> procExecTimeMap;
	/**
	 * Tuple x is the minimum and y the maximum, as getMinExecTime and getMaxExecTime read them.
	 */
	private Map<String, Tuple<Integer, Integer>> procExecTimeBound; // minimum, maximum
	private String mappedPoolUnitName;
	private boolean isMappingFixed;
	
	public MappingInfo() {
		mappedPoolUnitName = "";
		isMappingFixed=false;
		mappedProcessors = new ArrayList<>();
		procExecTimeMap = new HashMap<>();
		procExecTimeBound = new HashMap<>();
	}

	public Map<String, Tuple<Integer, Integer>> getProcExecTimeBound() {
		return procExecTimeBound;
	}

	public List<MappingProcessorIdType> getMappedProcessors() {
		return mappedProcessors;
	}

	public void setMappedProcessors(List<MappingProcessorIdType> mappedProcessors) {
		this.mappedProcessors = mappedProcessors;
	}

	public Map<String, Integer> getProcExecTimeMap() {
		return procExecTimeMap;
	}

	public void setProcExecTimeMap(Map<String, Integer> procExecTimeMap) {
		this.procExecTimeMap = procExecTimeMap;
	}
	
	public Map<String, Tuple<Integer, Integer>> getExecTimeBound() {
		return procExecTimeBound;
	}

	public void setExecTimeBound(Map<String, Tuple<Integer, Integer>> execTimeBound) {
		this.procExecTimeBound = execTimeBound;
	}

	//Get execution time on the processor* where ta is allocated*
	public Integer getExecTime() {
		// More than one processor throws here; an empty list fails on get(0) instead.
		if(mappedProcessors.size() > 1) //task is data-parallelized
			throw new RuntimeException("Error : need to specify mapped processor.");
		String mappedProcName = mappedProcessors.get(0).getPool();
		
		return getExecTime(mappedProcName);
	}
	
	//Get execution time on the given processor
	public Integer getExecTime( String procName) {
		// Returns null when the pool has no recorded time.
		return procExecTimeMap.get(procName);
	}
	
	public Integer getMinExecTime() {
		if(mappedProcessors.size() > 1) //task is data-parallelized
			throw new RuntimeException("Error : need to specify mapped processor.");
		String mappedProcName = mappedProcessors.get(0).getPool();
		
		return getMinExecTime(mappedProcName);
	}

	public int getMinExecTime(String procName) {
		// The task must have at least one mapped processor in this pool. A mapped pool with no
		// bound entry fails with a NullPointerException when the bound is read.
		if(mappedProcessors.stream().filter(p -> p.getPool().equals(procName)).count() == 0)
			throw new RuntimeException("Error : " + this + "not mapped to " + procName);
		return procExecTimeBound.get(procName).getX();
	}
	
	public Integer getMaxExecTime() {
		if(mappedProcessors.size() > 1) //task is data-parallelized
			throw new RuntimeException("Error : need to specify mapped processor.");
		String mappedProcName = mappedProcessors.get(0).getPool();
		return getMaxExecTime(mappedProcName);
	}
	
	public int getMaxExecTime(String procName) {
		if(mappedProcessors.stream().filter(p -> p.getPool().equals(procName)).count() == 0)
			throw new RuntimeException("Error : " + this + "not mapped to " + procName);
		return procExecTimeBound.get(procName).getY();
	}

	/**
	 * Concatenates the bound tuples in hash-key order, with no separators.
	 */
	public String toString() {
		String result = "";
		for(String proc: procExecTimeBound.keySet()) {
			result += procExecTimeBound.get(proc);
		}
		return result;
	}

	public String getMappedPoolUnitName() {
		return mappedPoolUnitName;
	}

	public void setMappedPoolUnitName(String mappedPoolUnitName) {
		this.mappedPoolUnitName = mappedPoolUnitName;
	}

	public boolean isMappingFixed() {
		return isMappingFixed;
	}

	public void setMappingAsFixed() {
		this.isMappingFixed = true;
	}

	/**
	 * For each name, the ratio at its first index in procNames scales the first time key that
	 * contains that name as a substring. Only one key changes per name, because of the break.
	 * Results are truncated to int, for example 101 * 0.5 gives 50. A bound entry must exist for
	 * the matched key.
	 */
	public void updateExecTimeByRatio(List<String> procNames, List<Double> ratios) {
		for(String procName : procNames) {
			int index = procNames.indexOf(procName);
			double ratio = ratios.get(index);
			for(String key : procExecTimeMap.keySet()) {
				if(key.contains(procName)) {
					double execTime = procExecTimeMap.get(key) * ratio;
					procExecTimeMap.replace(key, (int)execTime);
					double minExecTime = procExecTimeBound.get(key).getX() * ratio;
					double maxExecTime = procExecTimeBound.get(key).getY() * ratio;
					procExecTimeBound.replace(key, new Tuple<>((int)minExecTime, (int)maxExecTime));
					break;
				}
			}
		}
	}
}
