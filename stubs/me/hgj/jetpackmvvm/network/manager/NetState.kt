// Stand-in for JetpackMvvm's NetState (me.hgj.jetpackmvvm, not served here): whether the network is connected.
package me.hgj.jetpackmvvm.network.manager

class NetState(val isSuccess: Boolean = true)
