/*
 * A Groovy closure that takes a FileProcessorListener and returns the result of calling
 * listening() on it. The typed call overload forwards directly to doCall. Metaclass lookup caches
 * ClassInfo for this exact class and initialises subclasses per instance.
 */
package org.elasticsearch.sb.river.csv.listener;

import groovy.lang.Closure;
import groovy.lang.MetaClass;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;

class ListeningClosure extends Closure implements GeneratedClosure {
    private static ClassInfo $staticClassInfo;
    public static transient boolean __$stMC;

    public ListeningClosure(Object pojo, Object pojo2) {
        super(pojo, pojo2);
    }

    public Object doCall(FileProcessorListener it) {
        // A null argument throws a NullPointerException here.
        return it.listening();
    }

    public Object call(FileProcessorListener it) {
        return doCall(it);
    }

    protected MetaClass $getStaticMetaClass() {
        // Subclasses cannot use this class's cached ClassInfo, so each instance is initialised on
        // its own.
        if (this.getClass() != ListeningClosure.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo $staticClassInfo = ListeningClosure.$staticClassInfo;
        if ($staticClassInfo == null) {
            ListeningClosure.$staticClassInfo = $staticClassInfo = ClassInfo.getClassInfo(this.getClass());
        }
        return $staticClassInfo.getMetaClass();
    }

}
