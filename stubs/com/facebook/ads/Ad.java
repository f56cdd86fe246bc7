// Stand-in for Audience Network (Facebook): Ad, what its ad events name.
package com.facebook.ads;

public interface Ad {
}
