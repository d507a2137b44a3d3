/*
 * A Groovy closure that tests its argument for Groovy equality against a chained property value.
 * It first reads a property of the closure itself, then reads a property of that result. Both
 * reads go through a two-entry call-site array, which is built lazily from the names in $ownClass
 * and cached behind a soft reference, so it is rebuilt if the garbage collector clears it. The
 * static block must fill $ownClass before any call site is created. The metaclass lookup caches
 * ClassInfo only for this exact class, while subclasses have their metaclass initialised per
 * instance.
 */
package org.elasticsearch.sb.river.csv;

import groovy.lang.Closure;
import groovy.lang.MetaClass;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;

class PropertyEqualClosure extends Closure implements GeneratedClosure {
    private static /* synthetic */ ClassInfo $staticClassInfo;
    public static transient /* synthetic */ boolean __$stMC;

    private static /* synthetic */ SoftReference $callSiteArray;
    private static final /* synthetic */ String[] $ownClass;

    public PropertyEqualClosure(Object pojo, Object pojo2) {
        // Closure receives these two arguments as its owner and its this-object.
        super(pojo, pojo2);
        CallSite[] c = $getCallSiteArray();
    }

    public Object doCall(Object it) throws Throwable {
        CallSite[] c = $getCallSiteArray();
        // Site 1 reads the property named $ownClass[0] from this closure, and site 0 reads the
        // property named $ownClass[1] from that value. compareEqual then returns whether the
        // argument equals the result.
        return ScriptBytecodeAdapter.compareEqual(it, c[0].callGroovyObjectGetProperty(c[1].callGroovyObjectGetProperty(this)));
    }

    public Object doCall() throws Throwable {
        CallSite[] c = $getCallSiteArray();
        // Calling with no argument compares null against the chained property value.
        return this.doCall(null);
    }

    protected /* synthetic */ MetaClass $getStaticMetaClass() {
        // For a subclass, the cached ClassInfo of this class would be wrong, so the metaclass is
        // set up for the actual instance.
        if (this.getClass() != PropertyEqualClosure.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo $staticClassInfo = PropertyEqualClosure.$staticClassInfo;
        if ($staticClassInfo == null) {
            PropertyEqualClosure.$staticClassInfo = $staticClassInfo = ClassInfo.getClassInfo(this.getClass());
        }
        return $staticClassInfo.getMetaClass();
    }

    private static /* synthetic */ void $createCallSiteArray_1(String[] arrstring) {
        // The indexes cross on purpose: site 0 takes $ownClass[1] and site 1 takes $ownClass[0],
        // matching how doCall nests the two reads.
        arrstring[0] = PropertyEqualClosure.$ownClass[1];
        arrstring[1] = PropertyEqualClosure.$ownClass[0];
    }

    private static /* synthetic */ CallSiteArray $createCallSiteArray() {
        String[] arrstring = new String[2];
        PropertyEqualClosure.$createCallSiteArray_1(arrstring);
        return new CallSiteArray(PropertyEqualClosure.class, arrstring);
    }

    private static /* synthetic */ CallSite[] $getCallSiteArray() {
        CallSiteArray callSiteArray;
        // A reference that was never set and one whose value was collected both lead to building a
        // fresh array.
        CallSiteArray callSiteArray2 = PropertyEqualClosure.$callSiteArray == null ? null : (CallSiteArray)PropertyEqualClosure.$callSiteArray.get();
        if (callSiteArray2 == null) {
            callSiteArray2 = (callSiteArray = PropertyEqualClosure.$createCallSiteArray());
            PropertyEqualClosure.$callSiteArray = new SoftReference<CallSiteArray>(callSiteArray);
        }
        return callSiteArray2.array;
    }

    // Reverses the XOR obfuscation applied to the call site names
    private static String decode(String encoded) {
        // Uses the same five-position cycling XOR as the key scheme, with the keys 47, 81, 27, 83
        // and 13.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Runs at class load, so the names exist before any call-site array is created.
        String[] arrstring = new String[2];
        arrstring[0] = decode("");
        arrstring[1] = decode("");
        $ownClass = arrstring;
    }
}
