// Stand-in for the KT olleh in-app purchase SDK's Response (com.kt.olleh.inapp.net), which can't be had.
// The project uses it only as a parameter type; the stand-in sends none.
package com.kt.olleh.inapp.net;

public class Response {
}
