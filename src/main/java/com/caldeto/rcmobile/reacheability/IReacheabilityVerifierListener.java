/*
 * Callbacks for the result of a reachability check: success, or time-out or mismatch.
 */
package com.caldeto.rcmobile.reacheability;

public interface IReacheabilityVerifierListener {
	void verifierDidReachResourceSuccessfully();
	void verifierDidTimeOut();
}
