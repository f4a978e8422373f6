// Stand-in for Google Play services' ExecutionOptions: whether creating a file is followed by a
// completion event (see DriveFolder).
package com.google.android.gms.drive;

public final class ExecutionOptions {
    public static final class Builder {
        private boolean notifyOnCompletion;

        /** Asks for a completion event. */
        public Builder setNotifyOnCompletion(boolean notifyOnCompletion) {
            this.notifyOnCompletion = notifyOnCompletion;
            return this;
        }

        /** Builds the options. */
        public ExecutionOptions build() {
            return new ExecutionOptions(notifyOnCompletion);
        }
    }

    final boolean notifyOnCompletion;

    private ExecutionOptions(boolean notifyOnCompletion) {
        this.notifyOnCompletion = notifyOnCompletion;
    }
}
