/*
 * Groups string constants for sync bookkeeping field names (dirty flag, ids, version, time,
 * account, mark) and a non-syncable account marker in a nested interface, referenced as
 * SyncConstValue members.
 */
package com.skt.sync.provider.calendar;

public class syncConstValue {
    public interface SyncConstValue {
        public static final String NON_SYNCABLE_ACCOUNT = "non_syncable";

        public static final String _SYNC_DIRTY = "_sync_dirty";

        public static final String _SYNC_ID = "_sync_id";

        public static final String _SYNC_LOCAL_ID = "_sync_local_id";

        public static final String _SYNC_VERSION = "_sync_version";

        public static final String _SYNC_TIME = "_sync_time";

        public static final String _SYNC_ACCOUNT = "_sync_account";

        public static final String _SYNC_MARK = "_sync_mark";

    }
}
