/*
 * Holds the editable settings of one simulation resource: capacity, availability, cost,
 * efficiency, roles, and the selected and virtual flags, identified by a string id. Most setters
 * store the new value and then report the old and new value through the inherited events()
 * channel. setCapacity also first calls capacityChanged on every registered ModelListener, which
 * is how a running Simulation pauses, copies the new capacity into its runtime ResourceInfo and
 * reschedules waiting tokens. equals and hashCode use the id and the four numeric settings, while
 * compareTo uses the id alone.
 */
package fuego.simulation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.bpm.project.ProjectObjectImpl;
import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.ProjectObject;
import oracle.bpm.project.model.ProjectObjectType;
import oracle.bpm.project.model.ProjectVisitor;
import oracle.bpm.project.model.exception.ProjectException;
import oracle.bpm.project.model.simulation.ModelEvent;
import oracle.bpm.project.model.simulation.ModelListener;
import oracle.bpm.project.model.simulation.ProjectSimulation;
import oracle.bpm.project.model.simulation.SimulationResource;

import org.jetbrains.annotations.NotNull;

public class SimulationResourceImpl extends ProjectObjectImpl implements ModelEvent, SimulationResource {

    private int availability = 100;

    private int capacity = 1;

    private double cost = 1;

    private double efficiency = 100;

    private String id;


    private List<ModelListener> listeners = new ArrayList<ModelListener>();
    /**
     * Parent project simulation (data model).
     */
    private ProjectSimulation projectSimulation;

    private String[] roles;

    private boolean selected;

    private boolean virtual;

    /**
     * Defaults: availability and efficiency 100, capacity 1, cost 1, an empty role array, selected
     * and not virtual. The id stays null until the second constructor or setId supplies it.
     */
    public SimulationResourceImpl(Project project) {
        super(project);
        this.roles = new String[0];
        this.selected = true;
        this.virtual = false;
    }

    public SimulationResourceImpl(Project project, String resourceId) {
        this(project);
        this.id = resourceId;
    }

    /**
     * Sets the project simulation that contains this resource
     *
     * @param projectSimulation the parent project simulation (data model)
     */
    public void setProjectSimulation(ProjectSimulation projectSimulation) {
        this.projectSimulation = projectSimulation;
    }

    /**
     * Sets the percent availability of the selected resource (in the Simulation Model)
     *
     * @param availability the new availability
     */
    public void setAvailability(int availability) {
        int oldValue = this.availability;
        this.availability = availability;
        // The change is reported after the field is written, so getAvailability already returns
        // the new value when the event is emitted.
        events().objectChanged("availability", oldValue, availability);
    }

    public int getAvailability() {
        return availability;
    }

    public void setCapacity(int capacity) {
        int oldValue = this.capacity;
        this.capacity = capacity;
        // ModelListeners are told before objectChanged runs, and both fire even when the new
        // capacity equals the old one.
        fireCapacityChangedEvent();
        events().objectChanged("capacity", oldValue, capacity);
    }

    /**
     * Returns max number of simultaneous tokens a current resource can process in its own queue
     *
     * @return capacity the capacity
     */
    public int getCapacity() {
        return this.capacity;
    }

    /**
     * Sets the cost.
     *
     * @param cost the new cost
     */
    public void setCost(double cost) {
        double oldValue = this.cost;
        this.cost = cost;
        events().objectChanged("cost", oldValue, cost);
    }

    public double getCost() {
        return cost;
    }

    public void setEfficiency(double efficiency) {
        double oldValue = this.efficiency;
        this.efficiency = efficiency;
        events().objectChanged("efficiency", oldValue, efficiency);
    }

    public double getEfficiency() {
        return efficiency;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Accepts a project visitor.
     *
     * @param visitor the visitor to handle this event
     * @throws ProjectException if the command is not executed successfully
     */
    public void visit(ProjectVisitor visitor) throws ProjectException {
        // The cast makes the compiler pick the visitor's SimulationResource overload.
        visitor.visit((SimulationResource) this);
    }

    public String getId() {
        return id;
    }

    @NotNull
    public ProjectObjectType getProjectObjectType() {
        return ProjectObjectType.SIMULATION_RESOURCE;
    }

    public ProjectObject getParentObject() {
        // Null until setProjectSimulation has been called.
        return projectSimulation;
    }

    public String getRoleList() {
        // Joins the roles with commas and no spaces, e.g. {"Clerk", "Manager"} gives
        // "Clerk,Manager"; the empty default role array gives an empty string.
        String[] roles = getRoles();
        StringBuffer roleListBuffer = new StringBuffer();
        for (int i = 0; i < roles.length; i++) {
            String role = roles[i];
            if (i != 0) {
                roleListBuffer.append(",");
            }
            roleListBuffer.append(role);
        }
        return roleListBuffer.toString();
    }

    public void setRoles(String[] roles) {
        String[] oldValue = this.roles;
        this.roles = roles;
        events().objectChanged("roles", oldValue, roles);
    }

    public String[] getRoles() {
        return roles;
    }

    public void setSelected(boolean selected) {
        boolean oldValue = this.selected;
        this.selected = selected;
        events().objectChanged("selected", oldValue, selected);
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * Determines if the current resource is virtual.
     *
     * @return <code>true</code> if the resource is virtual
     */
    public boolean isVirtual() {
        return virtual;
    }

    public void addListener(ModelListener listener) {
        // A listener already present, as judged by equals, is not added again, so each capacity
        // change reaches it once.
        if (this.listeners.contains(listener)) {
            return;
        }
        this.listeners.add(listener);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SimulationResourceImpl)) {
            return false;
        }

        // Equality covers capacity, availability, cost, efficiency and id; roles, the selected
        // flag and the virtual flag are ignored, so two resources differing only in roles compare
        // equal. The doubles are compared with !=, so 0.0 and -0.0 count as equal.
        SimulationResource resource = (SimulationResource) o;

        if (getCapacity() != resource.getCapacity()) {
            return false;
        }
        if (getAvailability() != resource.getAvailability()) {
            return false;
        }
        if (getCost() != resource.getCost()) {
            return false;
        }
        if (getEfficiency() != resource.getEfficiency()) {
            return false;
        }

        //noinspection RedundantIfStatement
        if (!getId().equals(resource.getId())) {
            return false;
        }

        return true;
    }

    public boolean hasRole(String role) {
        // Matches the role by String.equals against each entry of the role array.
        return Arrays.asList(getRoles()).contains(role);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = (id != null ? id.hashCode() : 0);
        // Both signed zeros map to 0L here, since -0.0 != +0.0 is false, which keeps the hash
        // consistent with equals, where the two zeros are also equal.
        temp = cost != +0.0d ? Double.doubleToLongBits(cost) : 0L;
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        temp = efficiency != +0.0d ? Double.doubleToLongBits(efficiency) : 0L;
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        result = 29 * result + availability;
        result = 29 * result + capacity;
        return result;
    }

    @Override
    public String toString() {
        // Roles and the selected flag are left out of this text.
        return "Resource {" +
                "id='" + id + "'" +
                ", availability=" + availability +
                ", virtual=" + virtual +
                ", cost=" + cost +
                ", efficiency=" + efficiency +
                ", capacity=" + capacity +
                '}';
    }

    public void setVirtual(boolean isVirtual) {
        this.virtual = isVirtual;
    }

    public int compareTo(SimulationResource simulationResource) {
        // Orders resources by the natural string ordering of their ids alone, unlike equals, which
        // also compares the numeric settings.
        return getId().compareTo(simulationResource.getId());
    }

    private void fireCapacityChangedEvent() {
        // Calls each listener in registration order, passing this resource as the ModelEvent.
        for (ModelListener listener : listeners) {
            listener.capacityChanged(this);
        }
    }
}
