// Stand-in for the missing ru.focusmedia library, written from its callers in 012_cstring and 015_nipp.
package ru.focusmedia.comms.session;

import ru.focusmedia.comms.connection.Connection;

/** A session over a connection; CLOSED once its stream has ended or a send failed. */
public abstract class AbstractSession {
    public enum State {
        OPEN, CLOSED
    }

    private final Connection connection;
    private volatile State state = State.OPEN;

    protected AbstractSession(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public State getState() {
        return state;
    }

    protected void setState(State state) {
        this.state = state;
    }
}
