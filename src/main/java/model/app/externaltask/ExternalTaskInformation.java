package model.app.externaltask;

import java.util.ArrayList;
import java.util.List;

import model.app.ChannelBtwSDFGraph;

/**
 * 실행할 Task 정보를 저장하기 위한 클래스
 */
public abstract class ExternalTaskInformation {
	
	/**
	 * Not set by the constructor; set it through setName.
	 */
	protected String name; // 실행할 Task의 이름
	
	protected int period; // 실행 주기
	protected int priority;
	
	protected int deadlineConst;
	
	protected List<ChannelBtwSDFGraph> srcTasksInOtherGraph = null; // source task
	protected List<ChannelBtwSDFGraph> dstTasksInOtherGraph = null; // sink task
	
	public ExternalTaskInformation(int period, int priority, int deadlineConst) {
		this.period = period;
		this.priority = priority;
		this.deadlineConst = deadlineConst;
		// Both lists are non-null from construction on, so the add methods need no null check.
		this.srcTasksInOtherGraph = new ArrayList<>();
		this.dstTasksInOtherGraph = new ArrayList<>();
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getPeriod() {
		return period;
	}
	
	public void setPeriod(int period) {
		this.period = period;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public int getDeadlineConst() {
		return deadlineConst;
	}

	public void setDeadlineConst(int deadlineConst) {
		this.deadlineConst = deadlineConst;
	}

	/**
	 * source task 추가 메소드
	 * @param srcTask
	 */
	public void addSrcTaskInOtherGraph(ChannelBtwSDFGraph srcTask) {
		srcTasksInOtherGraph.add(srcTask);
	}
	
	/**
	 * sink task  추가 메소드
	 * @param dstTask
	 */
	public void addDstTaskInOtherGraph(ChannelBtwSDFGraph dstTask) {
		dstTasksInOtherGraph.add(dstTask);
	}
	
	/**
	 * source task list 반환
	 * @return
	 */
	public List<ChannelBtwSDFGraph> getSrcTaskInOtherGraph(){
		// Returns the live list, so changes made by callers change this object.
		return this.srcTasksInOtherGraph;
	}
	
	/**
	 * sink task list 반환
	 * @return
	 */
	public List<ChannelBtwSDFGraph> getDstTaskInOtherGraph(){
		return this.dstTasksInOtherGraph;
	}
	
}
