// Stand-in for the host application's type oracle.bpm.project.model.Path.
package oracle.bpm.project.model;

/**
 * The place of an object in a project's tree, such as {@code Simulations/models}.
 */
public record Path(String text) {

    public static final Path PROCESSES = new Path("Processes");
    public static final Path SIMULATIONS = new Path("Simulations");
    public static final Path SIMULATIONS_MODELS = SIMULATIONS.create("models");

    public Path create(String name) {
        return new Path(text + "/" + name);
    }

    @Override
    public String toString() {
        return text;
    }
}
