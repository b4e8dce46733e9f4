// Stand-in for the platform's marshaller module: the base of its model classes.
package fr.belmerix.gind.marshaller;

public abstract class AbstractJaxbObject {
}
