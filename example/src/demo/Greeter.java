package demo;

/** Greets by name; a null or empty name gets the default greeting. */
public class Greeter {

    public String greet(String name) {
        if (name == null || name.isEmpty()) {
            return "Hello, stranger";
        }
        return "Hello, " + name;
    }
}
