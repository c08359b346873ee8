// Stand-in for Google Mobile Ads' AdRequest and its Builder, under the names StartFragment uses: carries nothing.
package ads;

public class AdLoadRequest {

    private AdLoadRequest() {
    }

    public static class Builder {

        public AdLoadRequest build() {
            return new AdLoadRequest();
        }
    }
}
