// Stand-in for the user-consent SDK's form error, under the name StartFragment uses. Nothing fails here, so none is made.
package consent;

public class ConsentError {
}
