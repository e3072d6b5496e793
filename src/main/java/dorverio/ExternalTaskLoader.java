package dorverio;

import model.app.SADFSet;
import model.app.externaltask.ExternalTaskInformation;

/**
 * Turns the information of one external task into graphs registered in the SADF set.
 */
public interface ExternalTaskLoader {

    void load(ExternalTaskInformation externalTaskInfo, SADFSet sadfSet);
}
