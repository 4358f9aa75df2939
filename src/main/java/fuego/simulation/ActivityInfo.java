package fuego.simulation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.bpm.bamdata.ProcessInfo;

/**
 * The runtime data of a process or of one of its flow nodes in a run. A node has a number of places
 * (its capacity); a token that enters takes one, and one of the node's resources if it has any, the
 * cheapest that is free. A token that finds no place waits, first come first served, until one is
 * freed.
 */
public class ActivityInfo implements ProcessInfo {

    private final String name;
    private int capacity;
    private int passed;
    private final Map<String, ActivityInfo> activities = new LinkedHashMap<String, ActivityInfo>();
    private final Map<String, ResourceInfo> resources = new LinkedHashMap<String, ResourceInfo>();
    private final Deque<Token> waiting = new ArrayDeque<Token>();
    private final Map<Token, ResourceInfo> working = new HashMap<Token, ResourceInfo>();

    public ActivityInfo(String name, int capacity) {
        this.name = name;
        this.capacity = capacity;
    }

    public String getName() {
        return name;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void addActivity(ActivityInfo activity) {
        activities.put(activity.getName(), activity);
    }

    public ProcessInfo getActivity(String id) {
        return activities.get(id);
    }

    public void addResourceInfo(String resourceId, ResourceInfo resource) {
        resources.put(resourceId, resource);
    }

    public boolean containsResourceInfo(String resourceId) {
        return resources.containsKey(resourceId);
    }

    public Object getResourceInfo(String resourceId) {
        return resources.get(resourceId);
    }

    /**
     * For a node, the tokens that came to it; for a process, its instances that ended.
     */
    public int getPassed() {
        return passed;
    }

    public void pass() {
        passed++;
    }

    /**
     * @return true when the token took a place, false when it waits
     */
    public boolean enter(Token token) {
        if (waiting.isEmpty() && start(token)) {
            return true;
        }
        waiting.add(token);
        return false;
    }

    /**
     * Frees the place and the resource that the token holds here, if it holds one.
     *
     * @return the resource freed, or null
     */
    public ResourceInfo leave(Token token) {
        ResourceInfo resource = working.remove(token);
        if (resource != null) {
            resource.release();
        }
        return resource;
    }

    /**
     * @return the waiting tokens that took a place now that places are free, in their order
     */
    public List<Token> activate() {
        List<Token> started = new ArrayList<Token>();
        while (!waiting.isEmpty() && start(waiting.peek())) {
            started.add(waiting.poll());
        }
        return started;
    }

    private boolean start(Token token) {
        if (working.size() >= capacity) {
            return false;
        }
        ResourceInfo cheapest = null;
        for (ResourceInfo resource : resources.values()) {
            if (resource.isFree() && (cheapest == null || resource.getCost() < cheapest.getCost())) {
                cheapest = resource;
            }
        }
        if (!resources.isEmpty()) {
            if (cheapest == null) {
                return false;
            }
            cheapest.take();
        }
        working.put(token, cheapest);
        return true;
    }
}
