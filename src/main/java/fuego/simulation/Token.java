package fuego.simulation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import oracle.bpm.bamdata.ProcessInfo;

/**
 * A token of a process instance. It keeps the ids of the nodes that it passed and a stack of data,
 * such as the split that it came from or the subprocess that it runs in. The tokens of one instance
 * share a count of how many of them are live, so the instance ends with the last of them.
 */
public final class Token {

    private final ProcessInfo processInfo;
    private final Instance instance;
    private long arrivalTime;
    private final List<String> trace;
    private final Deque<Object> data;

    /**
     * Creates the first token of a new instance.
     */
    public Token(ProcessInfo processInfo, long arrivalTime) {
        this(processInfo, new Instance(), arrivalTime, new ArrayList<String>(), new ArrayDeque<Object>());
    }

    private Token(ProcessInfo processInfo, Instance instance, long arrivalTime, List<String> trace, Deque<Object> data) {
        this.processInfo = processInfo;
        this.instance = instance;
        this.arrivalTime = arrivalTime;
        this.trace = trace;
        this.data = data;
    }

    /**
     * Creates another token of the instance of the given one, with a copy of its trace.
     *
     * @param copyData whether the new token starts with a copy of the token's data, as a branch of a
     *                 split does; a token that leaves by a timer or boundary event starts with none
     */
    public static Token create(Token token, long arrivalTime, boolean copyData) {
        token.instance.tokens++;
        return new Token(token.processInfo, token.instance, arrivalTime, new ArrayList<String>(token.trace),
                copyData ? new ArrayDeque<Object>(token.data) : new ArrayDeque<Object>());
    }

    public ProcessInfo getProcessInfo() {
        return processInfo;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void addToTrace(String nodeId) {
        trace.add(nodeId);
    }

    public boolean containsInTrace(String nodeId) {
        return trace.contains(nodeId);
    }

    public void pushData(Object value) {
        data.push(value);
    }

    /**
     * @return the top of the data stack, or null
     */
    public Object peekData() {
        return data.peek();
    }

    /**
     * @return the top of the data stack, removed, or null
     */
    public Object popData() {
        return data.poll();
    }

    /**
     * The token of the instance that waits for this instance to end, as a call activity does.
     */
    public Token getCaller() {
        return instance.caller;
    }

    public void setCaller(Token caller) {
        instance.caller = caller;
    }

    /**
     * Ends this token.
     *
     * @return true when it was the last live token of its instance, which then ends
     */
    public boolean consume() {
        return --instance.tokens == 0;
    }

    private static final class Instance {
        private int tokens = 1;
        private Token caller;
    }
}
