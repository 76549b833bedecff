package garlavex.suzuki.com.event;

/**
 * A request posted on EventBus; event 1 opens the search dialog.
 */
public class ActionEvent {
    int event;

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }
}
