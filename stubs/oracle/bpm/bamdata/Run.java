// Stand-in for the host application's type oracle.bpm.bamdata.Run.
package oracle.bpm.bamdata;

/**
 * A run whose data is collected per process.
 */
public interface Run {

    String[] getProcessNames();
}
