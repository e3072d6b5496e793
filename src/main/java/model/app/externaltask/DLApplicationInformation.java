package model.app.externaltask;

/**
 * An external deep-learning task: its network text file and its profile file, used as written.
 */
public class DLApplicationInformation extends ExternalTaskInformation {
	
	private String networkFile;
	private String profileFile;
	
	public DLApplicationInformation(String name, String networkFile, String profileFile, int period, int priority, int deadlineConst) {
		super(period, priority, deadlineConst);
		this.name = name;
		this.networkFile = networkFile;
		this.profileFile = profileFile;
	}

	public String getNetworkFile() {
		return networkFile;
	}

	public String getProfileFile() {
		return profileFile;
	}
}
