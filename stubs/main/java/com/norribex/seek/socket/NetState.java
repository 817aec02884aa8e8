package com.norribex.seek.socket;

// Replacement of the camera SDK (stubs/): the link's state, as NetWorkState.NetState reports it.
public enum NetState {
	Connect, DisConnect
}
