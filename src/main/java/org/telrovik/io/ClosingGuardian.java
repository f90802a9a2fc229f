package org.telrovik.io;

/**
 * Finalizer guardian: its owner holds it in a field, so both become unreachable together, and
 * the guardian then closes the owner if it is still open.
 */
public class ClosingGuardian {

    private final Closable owner;

    public ClosingGuardian(Closable owner) {
        this.owner = owner;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Called here rather than through IOUtils, so the owner sees this class as its caller.
            if (!owner.isClosed()) {
                owner.close();
            }
        } finally {
            super.finalize();
        }
    }
}
