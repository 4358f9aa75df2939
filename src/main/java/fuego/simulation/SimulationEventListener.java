package fuego.simulation;

import java.util.List;

/**
 * Receives the events of an animated run, in batches of events due at the same time.
 */
public interface SimulationEventListener {

    /**
     * @param events the batch; it is cleared once all listeners have received it
     */
    void eventDue(List<Event> events);
}
