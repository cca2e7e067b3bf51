/* Stand-in for the QUIC transport plug-in's native library (libTIMQuicPlugin.so).
   It holds no code: it is only there so that QuicPluginLoader has a library to load. */
