package com.jaldenix.KoreaInApp;

/**
 * Where the store purchase reports its answer: SKinApp tells m_koreaInAppChargeResult when one is
 * set, else the engine (Native). result is 1 paid, 0 cancelled, -1 error (code = error code).
 */
public class KoreaInApp {

	public interface KoreaInAppChargeResult {
		void koreaInAppChargeResult(int result, int code);
	}

	public static KoreaInAppChargeResult m_koreaInAppChargeResult;
}
