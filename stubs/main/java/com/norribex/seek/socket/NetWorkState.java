package com.norribex.seek.socket;

// Replacement of the camera SDK (stubs/): told when the link to the camera comes up or goes down
// (on the SDK's own thread).
public interface NetWorkState {
	void NetState(NetState state);
}
