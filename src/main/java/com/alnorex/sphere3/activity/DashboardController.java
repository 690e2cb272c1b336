/*
 * Declares no methods; DashboardActivity implements it as a type only.
 */
package com.alnorex.sphere3.activity;

public interface DashboardController {
}
