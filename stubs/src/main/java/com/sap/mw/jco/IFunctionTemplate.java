// Stand-in for the RFC connector's (JCo) function template interface; the project only passes it on.
package com.sap.mw.jco;

public interface IFunctionTemplate {
}
