package api;

/** A refusal by the server, raised inside an Rx chain; AskApplication's Rx error handler knows it. */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
