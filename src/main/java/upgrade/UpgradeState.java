package upgrade;

/**
 * Where a C06 firmware upgrade stands.
 */
public enum UpgradeState {
    STATE_IDLE,
    STATE_PREPARING,
    STATE_PREPARED,
    STATE_SENDING,
    STATE_VERIFYING,
    STATE_DONE,
    STATE_FAILED
}
