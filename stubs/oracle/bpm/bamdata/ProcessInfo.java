// Stand-in for the host application's type oracle.bpm.bamdata.ProcessInfo.
package oracle.bpm.bamdata;

/**
 * Runtime data of a process or of one of its activities during a run.
 */
public interface ProcessInfo {

    String getName();

    /**
     * @param id the activity id
     * @return the runtime data of that activity, or null
     */
    ProcessInfo getActivity(String id);

    boolean containsResourceInfo(String resourceId);

    /**
     * @param resourceId the resource id
     * @return the runtime data of that resource, or null
     */
    Object getResourceInfo(String resourceId);
}
