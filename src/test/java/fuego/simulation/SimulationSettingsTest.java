/*
 * Checks the settings model made for a process: the kind and default capacity of each node entry,
 * errors on duplicate and unknown entries, copying, and which panels a node shows. It also covers
 * how listeners learn of capacity changes, resource equality and roles, the folder of model
 * simulations, and how categories are drawn. build makes one eight-node process with its settings,
 * and each test that calls it leaves p pointing at that process.
 */
package fuego.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.bpm.project.model.ModelSimulationProcess;
import oracle.bpm.project.model.ModelSimulationsContainer;
import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.exception.ProjectException;
import oracle.bpm.project.model.processes.CallActivity;
import oracle.bpm.project.model.processes.EndEvent;
import oracle.bpm.project.model.processes.ExclusiveGateway;
import oracle.bpm.project.model.processes.FlowNode;
import oracle.bpm.project.model.processes.GatewayDirection;
import oracle.bpm.project.model.processes.IntermediateEvent;
import oracle.bpm.project.model.processes.ManualTask;
import oracle.bpm.project.model.processes.ParallelGateway;
import oracle.bpm.project.model.processes.Process;
import oracle.bpm.project.model.processes.SequenceFlow;
import oracle.bpm.project.model.processes.StartEvent;
import oracle.bpm.project.model.processes.Subprocess;
import oracle.bpm.project.model.processes.UserTask;
import oracle.bpm.project.model.simulation.ModelEvent;
import oracle.bpm.project.model.simulation.ModelListener;
import oracle.bpm.project.model.simulation.SimulationFlowNode;

import org.junit.jupiter.api.Test;

class SimulationSettingsTest {
    final Project project = new Project();
    Process p;

    /** start -> user -> xor -> split -> manual -> join -> inter -> end, plus xor -> end, split -> join. */
    ModelSimulationImpl build() {
        // The settings are created after the nodes and flows, so they hold an entry for each of
        // them.
        p = new Process(project, "P1", "Order");
        FlowNode[] n = {new StartEvent(p, "start"), new UserTask(p, "user"),
                new ExclusiveGateway(p, "xor", GatewayDirection.DIVERGING),
                new ParallelGateway(p, "split", GatewayDirection.DIVERGING), new ManualTask(p, "manual"),
                new ParallelGateway(p, "join", GatewayDirection.CONVERGING),
                new IntermediateEvent(p, "inter", null), new EndEvent(p, "end")};
        // Links each node to the next, which gives seven flows; the two flows below bring the
        // total to the nine that the first test counts.
        for (int i = 1; i < n.length; i++) p.createSequenceFlow(n[i - 1], n[i]);
        p.createSequenceFlow(n[2], n[7]);
        p.createSequenceFlow(n[3], n[5]);
        return (ModelSimulationImpl) ModelSimulationImpl.createModelSimulation(project, "P1", "sim");
    }

    SimulationFlowNodeImpl node(ModelSimulationImpl ms, String id) {
        return (SimulationFlowNodeImpl) ms.findSimulationFlowNode(id);
    }

    @Test
    void createsOneEntryOfTheRightKindPerNodeAndFlow() {
        ModelSimulationImpl ms = build();
        Map<String, Class<?>> kinds = Map.of("start", SimulationFlowNodeImpl.class,
                "end", SimulationFlowNodeImpl.class, "manual", SimulationFlowNodeImpl.class,
                "inter", SimulationFlowNodeImpl.class, "user", InteractiveSimulationActivityImpl.class,
                "xor", ConditionalSimulationActivityImpl.class, "split", SplitSimulationActivityImpl.class,
                "join", JoinSimulationActivityImpl.class);
        assertEquals(kinds.size(), ms.getSimulationFlowNodes().size());
        kinds.forEach((id, kind) -> {
            SimulationFlowNodeImpl e = node(ms, id);
            assertEquals(kind, e.getClass(), id);
            assertSame(p.findNode(id), e.getFlowNode(), id);
            // Only the intermediate event starts with capacity 100; every other node starts with
            // 1.
            assertEquals(id.equals("inter") ? 100 : 1, e.getCapacity(), id);
        });
        for (SequenceFlow f : p.getSequenceFlows()) assertNotNull(ms.findSimulationSequenceFlow(f.getId()));
        assertEquals(9, ms.getSimulationSequenceFlows().size());
        // The begin node is the start event, and getAnyEndFlowNode returns the only end event.
        assertSame(node(ms, "start"), ms.getBeginFlowNode());
        assertSame(node(ms, "end"), ms.getAnyEndFlowNode());
    }

    @Test
    void duplicateAndMissingEntriesThrow() {
        ModelSimulationImpl ms = build();
        // user already has an entry, so adding a second one with the same id throws.
        assertThrows(ProjectException.class, () -> ms.addSimulationFlowNode(ms.createSimulationFlowNode("user")));
        // The test expects an entry with id SequenceFlow1 to exist already, so this add throws as
        // well.
        assertThrows(ProjectException.class,
                () -> ms.addSimulationSequenceFlow(ms.createSimulationSequenceFlow("SequenceFlow1")));
        // Removing an entry whose id matches no flow throws.
        assertThrows(ProjectException.class, () -> ms.removeSequenceFlow(ms.createSimulationSequenceFlow("nope")));
    }

    @Test
    void copyKeepsProcessAndNodeEntries() {
        ModelSimulationImpl ms = build();
        // The copy is a new object on the same process, with the same set of node ids.
        ModelSimulationImpl copy = assertInstanceOf(ModelSimulationImpl.class, ms.copy_2());
        assertNotSame(ms, copy);
        assertSame(p, copy.getProcess());
        Set<String> ids = new HashSet<>(), copyIds = new HashSet<>();
        ms.getSimulationFlowNodes().forEach(e -> ids.add(e.getId()));
        copy.getSimulationFlowNodes().forEach(e -> copyIds.add(e.getId()));
        assertEquals(ids, copyIds);
    }

    @Test
    void panelsFollowTheNodeKind() {
        ModelSimulationImpl ms = build();
        // These nodes are added after the settings were made, so their entries are created here
        // instead of being looked up.
        new Subprocess(p, "sub");
        new CallActivity(p, "call", "P1");
        SimulationFlowNodeImpl start = node(ms, "start"), user = node(ms, "user"), xor = node(ms, "xor"),
                sub = (SimulationFlowNodeImpl) ms.createSimulationFlowNode("sub"),
                call = (SimulationFlowNodeImpl) ms.createSimulationFlowNode("call");
        // A subprocess with inner simulation shows its inner panel in place of a duration.
        sub.setInnerSimulation(true);
        assertTrue(start.showInstanceCreation());
        assertFalse(start.showTransitions() || start.showDuration() || start.showResources() || start.showThreads());
        assertTrue(user.showResources() && user.showDuration());
        assertFalse(user.showThreads());
        assertTrue(xor.showTransitions());
        assertFalse(xor.showDuration() || xor.showResources() || xor.showQueueInfo() || xor.showCost()
                || xor.showThreads() || xor.showInstanceCreation());
        assertTrue(sub.showInnerAct());
        assertFalse(sub.showDuration());
        assertTrue(call.showInnerProcess());
    }

    @Test
    void capacityChangesReachModelListenersOnce() {
        ModelSimulationImpl ms = build();
        List<ModelEvent> got = new ArrayList<>();
        ms.addListener(new ModelListener() {
            // This listener removes itself while the event is being dispatched, so the test also
            // checks that the other listener neither misses nor repeats a change.
            public void capacityChanged(ModelEvent e) { ms.removeListener(this); }
            public void childChanged(SimulationFlowNode child) { }
        });
        ms.addListener(new ModelListener() {
            public void capacityChanged(ModelEvent e) { got.add(e); }
            public void childChanged(SimulationFlowNode child) { }
        });
        SimulationFlowNodeImpl user = node(ms, "user");
        SimulationResourceImpl r = new SimulationResourceImpl(project, "clerk");
        user.addResource(r);
        r.setCapacity(3);
        // A resource capacity change reaches the listener with the resource itself as the event.
        assertEquals(List.of(r), got);
        got.clear();
        user.setCapacity(5);
        // By now the first listener is gone, and the node capacity change must arrive exactly
        // once, as the node.
        assertEquals(List.of(user), got, "one node capacity change must reach the listener exactly once");
    }

    @Test
    void resourceEqualityOrderAndRoles() {
        SimulationResourceImpl a = new SimulationResourceImpl(project, "a"), b = new SimulationResourceImpl(project, "a"),
                c = new SimulationResourceImpl(project, "c");
        a.setRoles(new String[] {"clerk", "boss"});
        // Roles take no part in equality or the hash: a has roles and b has none, yet they are
        // equal. A different cost makes them unequal.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.setCost(2);
        assertNotEquals(a, b);
        // Ordering goes by name alone, so a and b compare as 0 even though their costs differ.
        assertTrue(a.compareTo(c) < 0 && c.compareTo(a) > 0 && a.compareTo(b) == 0);
        assertEquals("clerk,boss", a.getRoleList());
        assertEquals("", c.getRoleList());
        assertTrue(a.hasRole("boss"));
        // hasRole matches a single role, not the joined list, and a resource with no roles has
        // none.
        assertFalse(a.hasRole("clerk,boss") || c.hasRole("clerk"));
        List<String> changed = new ArrayList<>();
        project.addListener(e -> changed.add(e.getProperty()));
        a.setRoles(new String[] {"boss"});
        a.setSelected(true);
        // Each setter fires a project change named after its property, in the order of the calls.
        assertEquals(List.of("roles", "selected"), changed);
    }

    @Test
    void simulationsFolderHoldsFoldersOfExistingProcesses() {
        build();
        ModelSimulationsContainer c = project.getSimulations().getModelSimulationsContainer();
        assertInstanceOf(ModelSimulationsContainerImpl.class, c);
        ModelSimulationProcessImpl f = new ModelSimulationProcessImpl(project, c, "P1");
        // A folder for an id with no process can be created but is not found by findChild.
        new ModelSimulationProcessImpl(project, c, "ghost");
        assertSame(f, c.findChild(ModelSimulationProcess.class, "P1"));
        assertNull(c.findChild(ModelSimulationProcess.class, "ghost"));
        // The folder's name comes from the process name and its path from the process id.
        assertEquals("Order", f.getName());
        assertEquals("Simulations/models/P1", f.getPath().toString());
    }

    @Test
    void categoriesAreDrawnByTheirProbabilities() {
        ProjectSimulationImpl ps = new ProjectSimulationImpl(project, "ps");
        SimulationImpl sim = new SimulationImpl(ps);
        sim.setSeed(42);
        // With no probabilities set, the draw returns -1.
        assertEquals(-1, sim.getNextCategory(ps));
        ps.setCategoryProbabilities(new double[] {0.3, 0.7});
        int[] counts = new int[2];
        for (int i = 0; i < 10000; i++) counts[sim.getNextCategory(ps)]++;
        assertTrue(counts[0] > 0);
        // Over 10,000 draws with probabilities 0.3 and 0.7, category 1 should come out near 7,000,
        // accepted within 500 either way.
        assertTrue(counts[1] >= 6500 && counts[1] <= 7500, "category 1 drawn " + counts[1] + " times");
    }
}
