/**
 * The Apache Commons Text module.
 */
module org.apache.commons.text {
    // Only the packages exported below can be read by modules that require this one; any other
    // package in it stays encapsulated.
    requires java.scripting;
    requires java.xml;
    requires org.apache.commons.lang3;
    exports org.apache.commons.text;
    exports org.apache.commons.text.diff;
    exports org.apache.commons.text.io;
    exports org.apache.commons.text.lookup;
    exports org.apache.commons.text.matcher;
    exports org.apache.commons.text.numbers;
    exports org.apache.commons.text.similarity;
    exports org.apache.commons.text.translate;
}
