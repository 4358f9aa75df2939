package fuego.simulation;

/**
 * The runtime data of a resource in a run: how many of its places are taken.
 */
public class ResourceInfo {

    private int capacity;
    private final double cost;
    private int busy;

    public ResourceInfo(int capacity, double cost) {
        this.capacity = capacity;
        this.cost = cost;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public double getCost() {
        return cost;
    }

    public boolean isFree() {
        return busy < capacity;
    }

    public void take() {
        busy++;
    }

    public void release() {
        busy--;
    }
}
