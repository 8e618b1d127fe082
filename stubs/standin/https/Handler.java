package standin.https;

/**
 * Stand-in for the network: https URLs of the app's weather hosts reach WeatherServer, as
 * standin.http.Handler does for http.
 */
public class Handler extends standin.http.Handler {
}
