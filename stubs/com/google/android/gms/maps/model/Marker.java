// Stand-in for a marker that the map holds; the map shows it as text.
package com.google.android.gms.maps.model;

public final class Marker {
}
