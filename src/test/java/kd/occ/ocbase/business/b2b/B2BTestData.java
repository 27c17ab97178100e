package kd.occ.ocbase.business.b2b;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.orm.DataStore;
import kd.occ.ocbase.business.helper.StoredRecords;
import kd.occ.ocbase.common.model.BMallAppInfo;

/** Test data of the B2B portal helpers: a cleared store, user 7 logged in. */
class B2BTestData {
	static final long USER = 7L;

	static void reset() {
		DataStore.clear();
		RequestContext.get().setCurrUserId(USER);
		BMallAppInfo.setFromCustomOccPortal(false);
	}

	/** Saves a record of the given properties and values, and gives its id. */
	static long save(String entity, Object... keyValues) {
		return StoredRecords.save(entity, keyValues).getLong("id");
	}

	/** Saves a record of the defaults, then of the given properties and values, and gives its id. */
	static long saveWith(String entity, Object[] defaults, Object... keyValues) {
		Object[] all = Arrays.copyOf(defaults, defaults.length + keyValues.length);
		System.arraycopy(keyValues, 0, all, defaults.length, keyValues.length);
		return save(entity, all);
	}

	/** An enabled, audited channel, unless the given values say otherwise. */
	static long channel(Object... keyValues) {
		return saveWith("ocdbd_channel", new Object[] { "enable", "1", "status", "C" }, keyValues);
	}
}
