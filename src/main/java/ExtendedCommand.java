/*
 * Adds a token, a detail text and a summary text to a MIDP Command. Both public constructors
 * delegate to one private constructor, which passes label, type and priority to Command and stores
 * the extra strings in final fields that the getters return unchanged.
 */
import javax.microedition.lcdui.Command;

// Extended MIDP Command that includes a token, detailed description, and summary

final class ExtendedCommand extends Command {
    private final Runnable action = null;
    private final String token;
    private final String detail;
    private final String summary;

    private ExtendedCommand(String token, int commandType, int priority, String detail, String summary, String label, Runnable action) {
        super(label, commandType, priority);
        this.token = token;
        this.detail = detail;
        this.summary = summary;
    }

    public ExtendedCommand(String token, int commandType, int priority, String detail, String summary, String label) {
        this(token, commandType, priority, detail, summary, label, null);
    }

    /**
     * Leaves token and summary null, so getToken and getSummary return null for commands built
     * this way.
     */
    public ExtendedCommand(String detail, String label, int commandType, int priority) {
        this(null, commandType, priority, detail, null, label, null);
    }

    public final String getToken() {
        return token;
    }

    public final String getDetail() {
        return detail;
    }

    public final String getSummary() {
        return summary;
    }

    public final Runnable getAction() {
        return action;
    }
}
