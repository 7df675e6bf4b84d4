// Stand-in for the cloud SDK (com.avos.avoscloud): SMS request options (the callers set none).
package com.avos.avoscloud;

public class AVSMSOption {
}
