package com.dratetia.libraries.clui.multitype;

import java.util.ArrayList;

/** The item list of a multitype list; each item is bound by the binder registered for its class. */
public class Items extends ArrayList<Object> {
}
