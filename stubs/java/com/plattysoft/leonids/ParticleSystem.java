// Stand-in for ParticleSystem of the Leonids particle library (not served by any registry). The
// renderer is not rebuilt: the burst the guide screen asks for is accepted and nothing is drawn.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;

public class ParticleSystem {

	public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
	}

	public ParticleSystem setRotationSpeed(float degreesPerSecond) {
		return this;
	}

	public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
		return this;
	}

	public void oneShot(View emitter, int numParticles) {
	}
}
