/*
 * Groups nine ad type constants in one package-private interface.
 */
package com.ads.core;

interface IMraid {
	enum MRAID_AD_TYPE {
		MRW,
		MRA,
		MRCM,
		MRCC,
		MRIV,
		MRCE,
		MRFSV,
		MRAW,
		MRSP
	};
}
