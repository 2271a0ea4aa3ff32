/*
 * Declares Retrofit 1 calls that create, update and delete an employee. Each method returns void
 * and passes the parsed Employee or the error to its Callback, which Retrofit 1 runs on Android's
 * main thread.
 */
package com.elvatec.chatfind.api.services;

import com.elvatec.chatfind.api.models.Employee;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * Retrofit 1 service on the API host of RestClient.getInstance().
 */
public interface EmployeesService {

    @POST("/employee")
    void createEmployee(@Body Employee employee, Callback<Employee> callback);

    @PUT("/employee/{employee_id}")
    void updateEmployee(@Path("employee_id") String employeeId, @Body Employee employee, Callback<Employee> callback);

    @DELETE("/employee/{employee_id}")
    void deleteEmployee(@Path("employee_id") String employeeId, Callback<Employee> callback);

}
