/*
 * Declares Retrofit calls to a gateway: a health check with no headers, an order sync batch and a
 * payment authorization. Both POST calls send the same four identity headers (tenant, location,
 * terminal and terminal token) with a request body. Each method is a suspend function, so it must
 * be called from a coroutine.
 */
package com.example.network

import com.example.network.model.GatewayHealthResponseDto
import com.example.network.model.PaymentAuthRequestDto
import com.example.network.model.PaymentAuthResponseDto
import com.example.network.model.SyncAckResponseDto
import com.example.network.model.SyncBatchRequestDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface GatewayApiService {

    /**
     * Returns the body type directly, so a non-2xx reply is thrown as an HttpException instead of
     * returned.
     */
    @GET("/api/v1/health")
    suspend fun checkHealth(): GatewayHealthResponseDto

    @POST("/api/v1/sync/orders")
    suspend fun syncOrders(
        @Header("x-tenant-id") tenantId: String,
        @Header("x-location-id") locationId: String,
        @Header("x-terminal-id") terminalId: String,
        @Header("x-terminal-token") terminalToken: String,
        @Body request: SyncBatchRequestDto,
    ): SyncAckResponseDto

    @POST("/api/v1/payments/authorize")
    suspend fun authorizePayment(
        @Header("x-tenant-id") tenantId: String,
        @Header("x-location-id") locationId: String,
        @Header("x-terminal-id") terminalId: String,
        @Header("x-terminal-token") terminalToken: String,
        @Body request: PaymentAuthRequestDto,
    ): PaymentAuthResponseDto
}
