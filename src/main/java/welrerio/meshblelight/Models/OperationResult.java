/*
 * Result wrapper holding a status code, a message and optional data. The field initializer's 1 is
 * always overwritten, because the no-argument constructor sets 0. setData sets code 200, while
 * setMessage resets it to 0. Calling setData and then setMessage therefore leaves code 0 with the
 * data still present.
 */
package welrerio.meshblelight.Models;

public class OperationResult<T> {
    private int code = 1;
    private String message = "";
    private T data;

    public OperationResult() {
        this.code = 0;
        this.message = "No error message";
    }

    public OperationResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public void setCodeAndMessage(int code, String message) {
        this.message = message;
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
        this.code = 200;
    }

    public void setMessage(String message) {
        this.message = message;
        this.code = 0;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return this.data;
    }
}
