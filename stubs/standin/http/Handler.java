/*
 * Other hosts fail only on connect, with UnknownHostException.
 */
package standin.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import standin.WeatherServer;

/**
 * Stand-in for the network: with java.protocol.handler.pkgs=standin (the setting that the tests
 * and the start use), http URLs of the app's weather hosts reach WeatherServer on this machine.
 */
public class Handler extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		return new WeatherServer.Connection(url);
	}
}
