// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): the error
// that a load without an ad server ends in.
package com.facebook.ads;

public class AdError {
}
